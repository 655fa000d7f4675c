package com.norteren.doevstream.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.norteren.doevstream.core.database.entity.CatalogCacheEntity

@Dao
interface CatalogCacheDao {
    /**
     * The row under key while it has not expired at now, else null.
     */
    @Query("SELECT * FROM catalog_cache WHERE `key` = :key AND expiresAt > :now LIMIT 1")
    suspend fun getValid(key: String, now: Long = System.currentTimeMillis()): CatalogCacheEntity?

    /**
     * The row under key, expired or not.
     */
    @Query("SELECT * FROM catalog_cache WHERE `key` = :key LIMIT 1")
    suspend fun getAny(key: String): CatalogCacheEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: CatalogCacheEntity)

    @Query("DELETE FROM catalog_cache WHERE expiresAt <= :now")
    suspend fun clearExpired(now: Long = System.currentTimeMillis())
}
