package com.norteren.doevstream.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface WatchHistoryDao {
    /** Most recently watched first. */
    @Query("SELECT * FROM watch_history WHERE profileId = :profileId ORDER BY lastWatchedAt DESC")
    fun getAll(profileId: String): Flow<List<WatchHistoryEntity>>

    @Query("SELECT * FROM watch_history WHERE profileId = :profileId ORDER BY lastWatchedAt DESC LIMIT :limit")
    fun getRecent(profileId: String, limit: Int): Flow<List<WatchHistoryEntity>>

    @Query("SELECT * FROM watch_history WHERE profileId = :profileId AND id = :id LIMIT 1")
    suspend fun getById(profileId: String, id: String): WatchHistoryEntity?

    @Query("SELECT * FROM watch_history WHERE profileId = :profileId AND id = :id LIMIT 1")
    fun getByIdFlow(profileId: String, id: String): Flow<WatchHistoryEntity?>

    /** The latest entry of a title: its own id or one of its episodes ("id:season:episode"). */
    @Query("SELECT * FROM watch_history WHERE profileId = :profileId AND (id = :id OR id LIKE :id || ':%') ORDER BY lastWatchedAt DESC LIMIT 1")
    fun getLatestOfTitleFlow(profileId: String, id: String): Flow<WatchHistoryEntity?>

    /** An entry with an id already stored replaces it. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entries: List<WatchHistoryEntity>)

    @Query("DELETE FROM watch_history WHERE profileId = :profileId AND id IN (:ids)")
    suspend fun deleteByIds(profileId: String, ids: List<String>)

    /**
     * Writes add and deletes the ids in remove in one transaction, so readers see both or
     * neither. remove runs after add: an id in both ends up deleted.
     */
    @Transaction
    suspend fun applyBatch(profileId: String, add: List<WatchHistoryEntity>, remove: List<String>) {
        if (add.isNotEmpty()) insertAll(add.map { it.copy(profileId = profileId) })
        if (remove.isNotEmpty()) deleteByIds(profileId, remove)
    }

    @Query("DELETE FROM watch_history WHERE profileId = :profileId")
    suspend fun clearAll(profileId: String)
}
