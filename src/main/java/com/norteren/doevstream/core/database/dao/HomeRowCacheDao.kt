/*
 * Room DAO caching home-screen rows by key; saveRow replaces the row already stored under that
 * key.
 */
package com.norteren.doevstream.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.norteren.doevstream.core.database.entity.HomeRowCacheEntity

@Dao
interface HomeRowCacheDao {
    /**
     * No age check is made: the row is returned however old its savedAt is, or null when the key
     * is absent.
     */
    @Query("SELECT * FROM home_row_cache WHERE `key` = :key LIMIT 1")
    suspend fun getRow(key: String): HomeRowCacheEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveRow(row: HomeRowCacheEntity)
}
