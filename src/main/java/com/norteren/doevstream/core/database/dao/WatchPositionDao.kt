/*
 * Keeps one saved playback position per profile and title in watch_positions; every query filters
 * on profileId, so one profile's rows never mix with another's.
 */
package com.norteren.doevstream.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.norteren.doevstream.core.database.entity.WatchPositionEntity

@Dao
interface WatchPositionDao {
    @Query("SELECT * FROM watch_positions WHERE profileId = :profileId AND contentId = :contentId LIMIT 1")
    suspend fun get(profileId: String, contentId: String): WatchPositionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(position: WatchPositionEntity)

    @Query("DELETE FROM watch_positions WHERE profileId = :profileId AND contentId = :contentId")
    suspend fun delete(profileId: String, contentId: String)

    @Query("DELETE FROM watch_positions WHERE profileId = :profileId")
    suspend fun clearAll(profileId: String)
}
