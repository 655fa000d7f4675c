package com.norteren.doevstream.core.database.repository

import com.norteren.doevstream.core.database.dao.MyListDao
import com.norteren.doevstream.core.database.entity.MyListEntity
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

/**
 * My List of the current profile. Without a profile, reads give nothing and writes are dropped.
 */
class MyListRepository(
    private val dao: MyListDao,
    private val currentProfile: CurrentProfileProvider,
) {
    // Bumped by refresh() so that getAll() queries again.
    private val refreshes = MutableStateFlow(0)

    /** Newest first; follows profile switches. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun getAll(): Flow<List<MyListEntity>> =
        combine(currentProfile.flow(), refreshes) { id, _ -> id }
            .flatMapLatest { id -> if (id == null) flowOf(emptyList()) else dao.getAll(id) }

    suspend fun getById(id: String): MyListEntity? {
        val profileId = currentProfile.currentId() ?: return null
        return dao.getById(profileId, id)
    }

    /** Stores the item under the current profile, replacing the same id. */
    suspend fun add(item: MyListEntity) {
        val profileId = currentProfile.currentId() ?: return
        dao.insert(item.copy(profileId = profileId))
    }

    suspend fun remove(id: String) {
        val profileId = currentProfile.currentId() ?: return
        dao.delete(profileId, id)
    }

    /** Makes getAll() read the table again, as after a profile switch. */
    fun refresh() {
        refreshes.value++
    }

    suspend fun clearAllForProfile(profileId: String) {
        dao.clearAll(profileId)
    }
}
