/*
 * Room DAO for cached meta by key, where each row carries an expiresAt; getValid serves only fresh
 * rows, and getAnyMeta serves stale ones too.
 */
package com.norteren.doevstream.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.norteren.doevstream.core.database.entity.MetaCacheEntity

@Dao
interface MetaCacheDao {
    /**
     * The now default is read at each call; a row whose expiresAt equals now counts as expired, so
     * expiresAt 1000 with now 1000 gives null.
     */
    @Query("SELECT * FROM meta_cache WHERE `key` = :key AND expiresAt > :now LIMIT 1")
    suspend fun getValid(key: String, now: Long = System.currentTimeMillis()): MetaCacheEntity?

    /**
     * The last stored meta, expired or not, for when the network fails.
     */
    @Query("SELECT * FROM meta_cache WHERE `key` = :key LIMIT 1")
    suspend fun getAnyMeta(key: String): MetaCacheEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: MetaCacheEntity)
}
