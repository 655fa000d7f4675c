/*
 * Room DAO for the content_rating_cache table: getAll reads every row without any filter, and
 * insert replaces any row whose key clashes.
 */
package com.norteren.doevstream.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.norteren.doevstream.core.database.entity.ContentRatingCacheEntity

@Dao
interface ContentRatingCacheDao {
    @Query("SELECT * FROM content_rating_cache")
    suspend fun getAll(): List<ContentRatingCacheEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: ContentRatingCacheEntity)
}
