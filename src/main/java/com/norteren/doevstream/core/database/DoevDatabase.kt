package com.norteren.doevstream.core.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.norteren.doevstream.core.database.dao.AddonDao
import com.norteren.doevstream.core.database.dao.CatalogCacheDao
import com.norteren.doevstream.core.database.dao.ContentRatingCacheDao
import com.norteren.doevstream.core.database.dao.HomeRowCacheDao
import com.norteren.doevstream.core.database.dao.MetaCacheDao
import com.norteren.doevstream.core.database.dao.MyListDao
import com.norteren.doevstream.core.database.dao.PendingSyncOpDao
import com.norteren.doevstream.core.database.dao.PreferredStreamSourceDao
import com.norteren.doevstream.core.database.dao.SearchHistoryDao
import com.norteren.doevstream.core.database.dao.WatchHistoryDao
import com.norteren.doevstream.core.database.dao.WatchPositionDao
import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.database.entity.CatalogCacheEntity
import com.norteren.doevstream.core.database.entity.ContentRatingCacheEntity
import com.norteren.doevstream.core.database.entity.HomeRowCacheEntity
import com.norteren.doevstream.core.database.entity.MetaCacheEntity
import com.norteren.doevstream.core.database.entity.MyListEntity
import com.norteren.doevstream.core.database.entity.PendingSyncOpEntity
import com.norteren.doevstream.core.database.entity.PreferredStreamSourceEntity
import com.norteren.doevstream.core.database.entity.SearchHistoryEntity
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.database.entity.WatchPositionEntity

/**
 * The app's own database ("doev.db"). Table definitions, schema validation and the DAO instances
 * live in DoevDatabase_Impl.
 */
@Database(
    entities = [
        AddonEntity::class,
        CatalogCacheEntity::class,
        HomeRowCacheEntity::class,
        MetaCacheEntity::class,
        ContentRatingCacheEntity::class,
        MyListEntity::class,
        WatchHistoryEntity::class,
        WatchPositionEntity::class,
        PreferredStreamSourceEntity::class,
        PendingSyncOpEntity::class,
        SearchHistoryEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
abstract class DoevDatabase : RoomDatabase() {
    abstract fun addonDao(): AddonDao
    abstract fun catalogCacheDao(): CatalogCacheDao
    abstract fun homeRowCacheDao(): HomeRowCacheDao
    abstract fun metaCacheDao(): MetaCacheDao
    abstract fun contentRatingCacheDao(): ContentRatingCacheDao
    abstract fun myListDao(): MyListDao
    abstract fun watchHistoryDao(): WatchHistoryDao
    abstract fun watchPositionDao(): WatchPositionDao
    abstract fun preferredStreamSourceDao(): PreferredStreamSourceDao
    abstract fun pendingSyncOpDao(): PendingSyncOpDao
    abstract fun searchHistoryDao(): SearchHistoryDao
}
