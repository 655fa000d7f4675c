/*
 * Stores a profile's preferred stream source for each title. get reads it back, or null if none is
 * stored. upsert writes it, replacing any row it conflicts with. clearAll drops every choice of
 * that profile.
 */
package com.norteren.doevstream.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.norteren.doevstream.core.database.entity.PreferredStreamSourceEntity

@Dao
interface PreferredStreamSourceDao {
    @Query("SELECT * FROM preferred_stream_sources WHERE profileId = :profileId AND titleId = :titleId LIMIT 1")
    suspend fun get(profileId: String, titleId: String): PreferredStreamSourceEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(source: PreferredStreamSourceEntity)

    @Query("DELETE FROM preferred_stream_sources WHERE profileId = :profileId")
    suspend fun clearAll(profileId: String)
}
