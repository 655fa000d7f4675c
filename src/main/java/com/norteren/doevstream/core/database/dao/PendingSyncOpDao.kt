/*
 * Room queue of pending sync operations. insert adds a row and returns its generated id, and
 * deleteById and incrementAttempts use that id to act on a single row. getAll reads the whole
 * queue oldest first.
 */
package com.norteren.doevstream.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.norteren.doevstream.core.database.entity.PendingSyncOpEntity

@Dao
interface PendingSyncOpDao {
    /** Returns the new row id. */
    @Insert
    suspend fun insert(op: PendingSyncOpEntity): Long

    /** Oldest first, the order they are sent in. */
    @Query("SELECT * FROM pending_sync_ops ORDER BY id ASC")
    suspend fun getAll(): List<PendingSyncOpEntity>

    @Query("DELETE FROM pending_sync_ops WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * The count is raised inside SQL, so no prior read is needed. An id that is not in the table
     * changes nothing.
     */
    @Query("UPDATE pending_sync_ops SET attempts = attempts + 1 WHERE id = :id")
    suspend fun incrementAttempts(id: Long)
}
