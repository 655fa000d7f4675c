/*
 * Reads, saves and deletes resume positions through a DAO keyed by profile id and content id. Each
 * call first reads the current profile id once from CurrentProfileProvider. With no profile
 * picked, get returns null, and save and remove return without touching the DAO.
 */
package com.norteren.doevstream.core.database.repository

import com.norteren.doevstream.core.database.dao.WatchPositionDao
import com.norteren.doevstream.core.database.entity.WatchPositionEntity
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider

/**
 * Local resume positions of the current profile.
 */
class WatchPositionRepository(
    private val dao: WatchPositionDao,
    private val currentProfile: CurrentProfileProvider,
) {
    suspend fun get(contentId: String): WatchPositionEntity? {
        val profileId = currentProfile.currentId() ?: return null
        return dao.get(profileId, contentId)
    }

    suspend fun save(contentId: String, positionMs: Long, durationMs: Long) {
        val profileId = currentProfile.currentId() ?: return
        // updatedAt is left at its default, so each save stamps the current wall-clock time. Any
        // existing updatedAt is not carried over.
        dao.upsert(WatchPositionEntity(contentId, positionMs, durationMs, profileId = profileId))
    }

    suspend fun remove(contentId: String) {
        val profileId = currentProfile.currentId() ?: return
        dao.delete(profileId, contentId)
    }

    suspend fun clearAllForProfile(profileId: String) {
        dao.clearAll(profileId)
    }
}
