package com.norteren.doevstream.core.database.entity

import androidx.room.Entity

/**
 * One installed Stremio add-on of one watch profile. The same add-on id may be installed under
 * several profiles, so the key is the pair (profileId, id). isEnabled is 1 or 0; sortOrder is the
 * position in the profile's list, lowest first.
 */
@Entity(tableName = "addons", primaryKeys = ["profileId", "id"])
data class AddonEntity(
    val id: String,
    val name: String,
    val description: String? = null,
    val logo: String? = null,
    val manifestUrl: String,
    val manifestJson: String,
    val isEnabled: Int = 1,
    val sortOrder: Int = 0,
    val installedAt: Long = System.currentTimeMillis(),
    val profileId: String,
)
