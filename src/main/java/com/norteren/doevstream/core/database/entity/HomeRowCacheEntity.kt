package com.norteren.doevstream.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The last items shown in one home row, as JSON. It never expires; savedAt tells the caller how
 * old it is.
 */
@Entity(tableName = "home_row_cache")
data class HomeRowCacheEntity(
    @PrimaryKey val key: String,
    val itemsJson: String,
    val savedAt: Long = System.currentTimeMillis(),
)
