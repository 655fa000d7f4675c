package com.norteren.doevstream.core.database.repository

import com.norteren.doevstream.core.database.dao.WatchHistoryDao
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

/**
 * Watch history of the current profile: one entry per title id, most recently watched first.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class WatchHistoryRepository(
    private val dao: WatchHistoryDao,
    private val currentProfile: CurrentProfileProvider,
) {
    fun getAll(): Flow<List<WatchHistoryEntity>> =
        currentProfile.flow().flatMapLatest { id ->
            if (id == null) flowOf(emptyList()) else dao.getAll(id)
        }

    fun getRecent(limit: Int): Flow<List<WatchHistoryEntity>> =
        currentProfile.flow().flatMapLatest { id ->
            if (id == null) flowOf(emptyList()) else dao.getRecent(id, limit)
        }

    suspend fun getById(id: String): WatchHistoryEntity? {
        val profileId = currentProfile.currentId() ?: return null
        return dao.getById(profileId, id)
    }

    fun getByIdFlow(id: String): Flow<WatchHistoryEntity?> =
        currentProfile.flow().flatMapLatest { profileId ->
            if (profileId == null) flowOf(null) else dao.getByIdFlow(profileId, id)
        }

    /** The latest entry of a title or one of its episodes. */
    fun getLatestOfTitleFlow(id: String): Flow<WatchHistoryEntity?> =
        currentProfile.flow().flatMapLatest { profileId ->
            if (profileId == null) flowOf(null) else dao.getLatestOfTitleFlow(profileId, id)
        }

    /**
     * Stores add (each replacing the entry of the same id) and deletes the ids in remove, in one
     * transaction under the current profile.
     */
    suspend fun applyBatch(add: List<WatchHistoryEntity>, remove: List<String>) {
        if (add.isEmpty() && remove.isEmpty()) return
        val profileId = currentProfile.currentId() ?: return
        dao.applyBatch(profileId, add, remove)
    }

    suspend fun clearAllForProfile(profileId: String) {
        dao.clearAll(profileId)
    }
}
