package com.norteren.doevstream.core.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.norteren.doevstream.core.database.dao.AddonDao
import com.norteren.doevstream.core.database.dao.AddonDao_Impl
import com.norteren.doevstream.core.database.dao.CatalogCacheDao
import com.norteren.doevstream.core.database.dao.CatalogCacheDao_Impl
import com.norteren.doevstream.core.database.dao.ContentRatingCacheDao
import com.norteren.doevstream.core.database.dao.ContentRatingCacheDao_Impl
import com.norteren.doevstream.core.database.dao.HomeRowCacheDao
import com.norteren.doevstream.core.database.dao.HomeRowCacheDao_Impl
import com.norteren.doevstream.core.database.dao.MetaCacheDao
import com.norteren.doevstream.core.database.dao.MetaCacheDao_Impl
import com.norteren.doevstream.core.database.dao.MyListDao
import com.norteren.doevstream.core.database.dao.MyListDao_Impl
import com.norteren.doevstream.core.database.dao.PendingSyncOpDao
import com.norteren.doevstream.core.database.dao.PendingSyncOpDao_Impl
import com.norteren.doevstream.core.database.dao.PreferredStreamSourceDao
import com.norteren.doevstream.core.database.dao.PreferredStreamSourceDao_Impl
import com.norteren.doevstream.core.database.dao.SearchHistoryDao
import com.norteren.doevstream.core.database.dao.SearchHistoryDao_Impl
import com.norteren.doevstream.core.database.dao.WatchHistoryDao
import com.norteren.doevstream.core.database.dao.WatchHistoryDao_Impl
import com.norteren.doevstream.core.database.dao.WatchPositionDao
import com.norteren.doevstream.core.database.dao.WatchPositionDao_Impl
import javax.`annotation`.processing.Generated
import kotlin.Lazy
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class DoevDatabase_Impl : DoevDatabase() {
  private val _addonDao: Lazy<AddonDao> = lazy {
    AddonDao_Impl(this)
  }

  private val _catalogCacheDao: Lazy<CatalogCacheDao> = lazy {
    CatalogCacheDao_Impl(this)
  }

  private val _homeRowCacheDao: Lazy<HomeRowCacheDao> = lazy {
    HomeRowCacheDao_Impl(this)
  }

  private val _metaCacheDao: Lazy<MetaCacheDao> = lazy {
    MetaCacheDao_Impl(this)
  }

  private val _contentRatingCacheDao: Lazy<ContentRatingCacheDao> = lazy {
    ContentRatingCacheDao_Impl(this)
  }

  private val _myListDao: Lazy<MyListDao> = lazy {
    MyListDao_Impl(this)
  }

  private val _watchHistoryDao: Lazy<WatchHistoryDao> = lazy {
    WatchHistoryDao_Impl(this)
  }

  private val _watchPositionDao: Lazy<WatchPositionDao> = lazy {
    WatchPositionDao_Impl(this)
  }

  private val _preferredStreamSourceDao: Lazy<PreferredStreamSourceDao> = lazy {
    PreferredStreamSourceDao_Impl(this)
  }

  private val _pendingSyncOpDao: Lazy<PendingSyncOpDao> = lazy {
    PendingSyncOpDao_Impl(this)
  }

  private val _searchHistoryDao: Lazy<SearchHistoryDao> = lazy {
    SearchHistoryDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "130efc3eceba7d3904e315a5186ff0a5",
        "3fcafb98c2a63d41d76f4e9973b33107") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `addons` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `logo` TEXT, `manifestUrl` TEXT NOT NULL, `manifestJson` TEXT NOT NULL, `isEnabled` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `installedAt` INTEGER NOT NULL, `profileId` TEXT NOT NULL, PRIMARY KEY(`profileId`, `id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `catalog_cache` (`key` TEXT NOT NULL, `json` TEXT NOT NULL, `cachedAt` INTEGER NOT NULL, `expiresAt` INTEGER NOT NULL, PRIMARY KEY(`key`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `home_row_cache` (`key` TEXT NOT NULL, `itemsJson` TEXT NOT NULL, `savedAt` INTEGER NOT NULL, PRIMARY KEY(`key`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `meta_cache` (`key` TEXT NOT NULL, `type` TEXT NOT NULL, `json` TEXT NOT NULL, `cachedAt` INTEGER NOT NULL, `expiresAt` INTEGER NOT NULL, PRIMARY KEY(`key`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `content_rating_cache` (`imdbId` TEXT NOT NULL, `tmdbId` INTEGER, `mediaType` TEXT, `cert` TEXT NOT NULL, `cachedAt` INTEGER NOT NULL, PRIMARY KEY(`imdbId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `my_list` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `name` TEXT NOT NULL, `poster` TEXT, `background` TEXT, `genres` TEXT, `year` INTEGER, `addedAt` INTEGER NOT NULL, `profileId` TEXT NOT NULL, PRIMARY KEY(`profileId`, `id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `watch_history` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `title` TEXT NOT NULL, `posterUrl` TEXT, `backdropUrl` TEXT, `progressMs` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `season` INTEGER NOT NULL, `episode` INTEGER NOT NULL, `streamUrl` TEXT, `infoHash` TEXT, `lastWatchedAt` INTEGER NOT NULL, `profileId` TEXT NOT NULL, PRIMARY KEY(`profileId`, `id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `watch_positions` (`contentId` TEXT NOT NULL, `positionMs` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `profileId` TEXT NOT NULL, PRIMARY KEY(`profileId`, `contentId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `preferred_stream_sources` (`titleId` TEXT NOT NULL, `source` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `profileId` TEXT NOT NULL, PRIMARY KEY(`profileId`, `titleId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pending_sync_ops` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `kind` TEXT NOT NULL, `payload` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `attempts` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `search_history` (`query` TEXT NOT NULL, `accountId` TEXT NOT NULL, `searchedAt` INTEGER NOT NULL, PRIMARY KEY(`accountId`, `query`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '130efc3eceba7d3904e315a5186ff0a5')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `addons`")
        connection.execSQL("DROP TABLE IF EXISTS `catalog_cache`")
        connection.execSQL("DROP TABLE IF EXISTS `home_row_cache`")
        connection.execSQL("DROP TABLE IF EXISTS `meta_cache`")
        connection.execSQL("DROP TABLE IF EXISTS `content_rating_cache`")
        connection.execSQL("DROP TABLE IF EXISTS `my_list`")
        connection.execSQL("DROP TABLE IF EXISTS `watch_history`")
        connection.execSQL("DROP TABLE IF EXISTS `watch_positions`")
        connection.execSQL("DROP TABLE IF EXISTS `preferred_stream_sources`")
        connection.execSQL("DROP TABLE IF EXISTS `pending_sync_ops`")
        connection.execSQL("DROP TABLE IF EXISTS `search_history`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsAddons: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAddons.put("id", TableInfo.Column("id", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAddons.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAddons.put("description", TableInfo.Column("description", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAddons.put("logo", TableInfo.Column("logo", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAddons.put("manifestUrl", TableInfo.Column("manifestUrl", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAddons.put("manifestJson", TableInfo.Column("manifestJson", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAddons.put("isEnabled", TableInfo.Column("isEnabled", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAddons.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAddons.put("installedAt", TableInfo.Column("installedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAddons.put("profileId", TableInfo.Column("profileId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAddons: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAddons: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAddons: TableInfo = TableInfo("addons", _columnsAddons, _foreignKeysAddons,
            _indicesAddons)
        val _existingAddons: TableInfo = read(connection, "addons")
        if (!_infoAddons.equals(_existingAddons)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |addons(com.norteren.doevstream.core.database.entity.AddonEntity).
              | Expected:
              |""".trimMargin() + _infoAddons + """
              |
              | Found:
              |""".trimMargin() + _existingAddons)
        }
        val _columnsCatalogCache: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCatalogCache.put("key", TableInfo.Column("key", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogCache.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogCache.put("cachedAt", TableInfo.Column("cachedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogCache.put("expiresAt", TableInfo.Column("expiresAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCatalogCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCatalogCache: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCatalogCache: TableInfo = TableInfo("catalog_cache", _columnsCatalogCache, _foreignKeysCatalogCache,
            _indicesCatalogCache)
        val _existingCatalogCache: TableInfo = read(connection, "catalog_cache")
        if (!_infoCatalogCache.equals(_existingCatalogCache)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |catalog_cache(com.norteren.doevstream.core.database.entity.CatalogCacheEntity).
              | Expected:
              |""".trimMargin() + _infoCatalogCache + """
              |
              | Found:
              |""".trimMargin() + _existingCatalogCache)
        }
        val _columnsHomeRowCache: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsHomeRowCache.put("key", TableInfo.Column("key", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeRowCache.put("itemsJson", TableInfo.Column("itemsJson", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeRowCache.put("savedAt", TableInfo.Column("savedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysHomeRowCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesHomeRowCache: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoHomeRowCache: TableInfo = TableInfo("home_row_cache", _columnsHomeRowCache, _foreignKeysHomeRowCache,
            _indicesHomeRowCache)
        val _existingHomeRowCache: TableInfo = read(connection, "home_row_cache")
        if (!_infoHomeRowCache.equals(_existingHomeRowCache)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |home_row_cache(com.norteren.doevstream.core.database.entity.HomeRowCacheEntity).
              | Expected:
              |""".trimMargin() + _infoHomeRowCache + """
              |
              | Found:
              |""".trimMargin() + _existingHomeRowCache)
        }
        val _columnsMetaCache: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMetaCache.put("key", TableInfo.Column("key", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMetaCache.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMetaCache.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMetaCache.put("cachedAt", TableInfo.Column("cachedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMetaCache.put("expiresAt", TableInfo.Column("expiresAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMetaCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMetaCache: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMetaCache: TableInfo = TableInfo("meta_cache", _columnsMetaCache, _foreignKeysMetaCache,
            _indicesMetaCache)
        val _existingMetaCache: TableInfo = read(connection, "meta_cache")
        if (!_infoMetaCache.equals(_existingMetaCache)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |meta_cache(com.norteren.doevstream.core.database.entity.MetaCacheEntity).
              | Expected:
              |""".trimMargin() + _infoMetaCache + """
              |
              | Found:
              |""".trimMargin() + _existingMetaCache)
        }
        val _columnsContentRatingCache: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsContentRatingCache.put("imdbId", TableInfo.Column("imdbId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsContentRatingCache.put("tmdbId", TableInfo.Column("tmdbId", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsContentRatingCache.put("mediaType", TableInfo.Column("mediaType", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsContentRatingCache.put("cert", TableInfo.Column("cert", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsContentRatingCache.put("cachedAt", TableInfo.Column("cachedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysContentRatingCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesContentRatingCache: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoContentRatingCache: TableInfo = TableInfo("content_rating_cache", _columnsContentRatingCache, _foreignKeysContentRatingCache,
            _indicesContentRatingCache)
        val _existingContentRatingCache: TableInfo = read(connection, "content_rating_cache")
        if (!_infoContentRatingCache.equals(_existingContentRatingCache)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |content_rating_cache(com.norteren.doevstream.core.database.entity.ContentRatingCacheEntity).
              | Expected:
              |""".trimMargin() + _infoContentRatingCache + """
              |
              | Found:
              |""".trimMargin() + _existingContentRatingCache)
        }
        val _columnsMyList: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMyList.put("id", TableInfo.Column("id", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMyList.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMyList.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMyList.put("poster", TableInfo.Column("poster", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMyList.put("background", TableInfo.Column("background", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMyList.put("genres", TableInfo.Column("genres", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMyList.put("year", TableInfo.Column("year", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMyList.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMyList.put("profileId", TableInfo.Column("profileId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMyList: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMyList: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMyList: TableInfo = TableInfo("my_list", _columnsMyList, _foreignKeysMyList,
            _indicesMyList)
        val _existingMyList: TableInfo = read(connection, "my_list")
        if (!_infoMyList.equals(_existingMyList)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |my_list(com.norteren.doevstream.core.database.entity.MyListEntity).
              | Expected:
              |""".trimMargin() + _infoMyList + """
              |
              | Found:
              |""".trimMargin() + _existingMyList)
        }
        val _columnsWatchHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsWatchHistory.put("id", TableInfo.Column("id", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("posterUrl", TableInfo.Column("posterUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("backdropUrl", TableInfo.Column("backdropUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("progressMs", TableInfo.Column("progressMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("durationMs", TableInfo.Column("durationMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("season", TableInfo.Column("season", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("episode", TableInfo.Column("episode", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("streamUrl", TableInfo.Column("streamUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("infoHash", TableInfo.Column("infoHash", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("lastWatchedAt", TableInfo.Column("lastWatchedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("profileId", TableInfo.Column("profileId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWatchHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWatchHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWatchHistory: TableInfo = TableInfo("watch_history", _columnsWatchHistory, _foreignKeysWatchHistory,
            _indicesWatchHistory)
        val _existingWatchHistory: TableInfo = read(connection, "watch_history")
        if (!_infoWatchHistory.equals(_existingWatchHistory)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |watch_history(com.norteren.doevstream.core.database.entity.WatchHistoryEntity).
              | Expected:
              |""".trimMargin() + _infoWatchHistory + """
              |
              | Found:
              |""".trimMargin() + _existingWatchHistory)
        }
        val _columnsWatchPositions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsWatchPositions.put("contentId", TableInfo.Column("contentId", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchPositions.put("positionMs", TableInfo.Column("positionMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchPositions.put("durationMs", TableInfo.Column("durationMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchPositions.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchPositions.put("profileId", TableInfo.Column("profileId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWatchPositions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWatchPositions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWatchPositions: TableInfo = TableInfo("watch_positions", _columnsWatchPositions, _foreignKeysWatchPositions,
            _indicesWatchPositions)
        val _existingWatchPositions: TableInfo = read(connection, "watch_positions")
        if (!_infoWatchPositions.equals(_existingWatchPositions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |watch_positions(com.norteren.doevstream.core.database.entity.WatchPositionEntity).
              | Expected:
              |""".trimMargin() + _infoWatchPositions + """
              |
              | Found:
              |""".trimMargin() + _existingWatchPositions)
        }
        val _columnsPreferredStreamSources: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPreferredStreamSources.put("titleId", TableInfo.Column("titleId", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPreferredStreamSources.put("source", TableInfo.Column("source", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPreferredStreamSources.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPreferredStreamSources.put("profileId", TableInfo.Column("profileId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPreferredStreamSources: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPreferredStreamSources: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPreferredStreamSources: TableInfo = TableInfo("preferred_stream_sources", _columnsPreferredStreamSources, _foreignKeysPreferredStreamSources,
            _indicesPreferredStreamSources)
        val _existingPreferredStreamSources: TableInfo = read(connection, "preferred_stream_sources")
        if (!_infoPreferredStreamSources.equals(_existingPreferredStreamSources)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |preferred_stream_sources(com.norteren.doevstream.core.database.entity.PreferredStreamSourceEntity).
              | Expected:
              |""".trimMargin() + _infoPreferredStreamSources + """
              |
              | Found:
              |""".trimMargin() + _existingPreferredStreamSources)
        }
        val _columnsPendingSyncOps: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPendingSyncOps.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingSyncOps.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingSyncOps.put("payload", TableInfo.Column("payload", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingSyncOps.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingSyncOps.put("attempts", TableInfo.Column("attempts", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPendingSyncOps: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPendingSyncOps: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPendingSyncOps: TableInfo = TableInfo("pending_sync_ops", _columnsPendingSyncOps, _foreignKeysPendingSyncOps,
            _indicesPendingSyncOps)
        val _existingPendingSyncOps: TableInfo = read(connection, "pending_sync_ops")
        if (!_infoPendingSyncOps.equals(_existingPendingSyncOps)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |pending_sync_ops(com.norteren.doevstream.core.database.entity.PendingSyncOpEntity).
              | Expected:
              |""".trimMargin() + _infoPendingSyncOps + """
              |
              | Found:
              |""".trimMargin() + _existingPendingSyncOps)
        }
        val _columnsSearchHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSearchHistory.put("query", TableInfo.Column("query", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchHistory.put("accountId", TableInfo.Column("accountId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchHistory.put("searchedAt", TableInfo.Column("searchedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSearchHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSearchHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSearchHistory: TableInfo = TableInfo("search_history", _columnsSearchHistory, _foreignKeysSearchHistory,
            _indicesSearchHistory)
        val _existingSearchHistory: TableInfo = read(connection, "search_history")
        if (!_infoSearchHistory.equals(_existingSearchHistory)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |search_history(com.norteren.doevstream.core.database.entity.SearchHistoryEntity).
              | Expected:
              |""".trimMargin() + _infoSearchHistory + """
              |
              | Found:
              |""".trimMargin() + _existingSearchHistory)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "addons", "catalog_cache", "home_row_cache", "meta_cache", "content_rating_cache", "my_list", "watch_history", "watch_positions", "preferred_stream_sources", "pending_sync_ops", "search_history")
  }

  public override fun clearAllTables() {
    super.performClear(false, "addons", "catalog_cache", "home_row_cache", "meta_cache", "content_rating_cache", "my_list", "watch_history", "watch_positions", "preferred_stream_sources", "pending_sync_ops", "search_history")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(AddonDao::class, AddonDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CatalogCacheDao::class, CatalogCacheDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(HomeRowCacheDao::class, HomeRowCacheDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MetaCacheDao::class, MetaCacheDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ContentRatingCacheDao::class, ContentRatingCacheDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MyListDao::class, MyListDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WatchHistoryDao::class, WatchHistoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WatchPositionDao::class, WatchPositionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PreferredStreamSourceDao::class, PreferredStreamSourceDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PendingSyncOpDao::class, PendingSyncOpDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SearchHistoryDao::class, SearchHistoryDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun addonDao(): AddonDao = _addonDao.value

  public override fun catalogCacheDao(): CatalogCacheDao = _catalogCacheDao.value

  public override fun homeRowCacheDao(): HomeRowCacheDao = _homeRowCacheDao.value

  public override fun metaCacheDao(): MetaCacheDao = _metaCacheDao.value

  public override fun contentRatingCacheDao(): ContentRatingCacheDao = _contentRatingCacheDao.value

  public override fun myListDao(): MyListDao = _myListDao.value

  public override fun watchHistoryDao(): WatchHistoryDao = _watchHistoryDao.value

  public override fun watchPositionDao(): WatchPositionDao = _watchPositionDao.value

  public override fun preferredStreamSourceDao(): PreferredStreamSourceDao = _preferredStreamSourceDao.value

  public override fun pendingSyncOpDao(): PendingSyncOpDao = _pendingSyncOpDao.value

  public override fun searchHistoryDao(): SearchHistoryDao = _searchHistoryDao.value
}
