/*
 * Tells Hilt how to build the app's Room database and hand out its data access objects:
 * provideDatabase opens doev.db for the singleton component, and each other provider takes that
 * database and returns one of its DAO getters, so every DAO works on the same database object.
 */
package com.norteren.doevstream.core.database.di

import android.content.Context
import androidx.room.Room
import com.norteren.doevstream.core.database.DoevDatabase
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
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Only the database is a singleton; each DAO call below asks it again (DoevDatabase_Impl keeps
 * one instance of each DAO).
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    /**
     * Version 1 has no migrations: a schema change drops and recreates the tables, which hold
     * only caches and data that sync restores.
     */
    @Provides
    @Singleton
    fun provideDatabase(context: Context): DoevDatabase =
        Room.databaseBuilder(context, DoevDatabase::class.java, "doev.db")
            .fallbackToDestructiveMigration(true)
            .build()

    /**
     * Without a provider like this one, Hilt has no binding for the DAO type, so a class that
     * injects it fails to build; a new DAO added to DoevDatabase needs its own method here.
     */
    @Provides
    fun provideAddonDao(db: DoevDatabase): AddonDao = db.addonDao()

    /**
     * The db parameter is the singleton built by provideDatabase, whichever class asks for this
     * DAO.
     */
    @Provides
    fun provideCatalogCacheDao(db: DoevDatabase): CatalogCacheDao = db.catalogCacheDao()

    @Provides
    fun provideHomeRowCacheDao(db: DoevDatabase): HomeRowCacheDao = db.homeRowCacheDao()

    @Provides
    fun provideMetaCacheDao(db: DoevDatabase): MetaCacheDao = db.metaCacheDao()

    @Provides
    fun provideContentRatingCacheDao(db: DoevDatabase): ContentRatingCacheDao = db.contentRatingCacheDao()

    @Provides
    fun provideMyListDao(db: DoevDatabase): MyListDao = db.myListDao()

    @Provides
    fun provideWatchHistoryDao(db: DoevDatabase): WatchHistoryDao = db.watchHistoryDao()

    /**
     * This DAO's queries all filter on profileId, so the same instance serves every profile.
     */
    @Provides
    fun provideWatchPositionDao(db: DoevDatabase): WatchPositionDao = db.watchPositionDao()

    @Provides
    fun providePreferredStreamSourceDao(db: DoevDatabase): PreferredStreamSourceDao = db.preferredStreamSourceDao()

    /**
     * Like the others, this takes no Context and does no work beyond the getter call, so running
     * it on each injection is cheap.
     */
    @Provides
    fun providePendingSyncOpDao(db: DoevDatabase): PendingSyncOpDao = db.pendingSyncOpDao()

    @Provides
    fun provideSearchHistoryDao(db: DoevDatabase): SearchHistoryDao = db.searchHistoryDao()
}
