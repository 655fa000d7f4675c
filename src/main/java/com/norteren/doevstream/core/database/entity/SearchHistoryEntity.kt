package com.norteren.doevstream.core.database.entity

import androidx.room.Entity

/**
 * A search the signed-in account ran. Searching the same text again only moves it up.
 */
@Entity(tableName = "search_history", primaryKeys = ["accountId", "query"])
data class SearchHistoryEntity(
    val query: String,
    val accountId: String,
    val searchedAt: Long = System.currentTimeMillis(),
)
