/*
 * Gives Room the concrete database for schema version 1. The open delegate creates, drops and
 * checks the four tables. The invalidation tracker watches the same four tables, and dao() returns
 * one lazily built IptvDao_Impl. When the database opens, Room compares the stored identity hash
 * and then runs onValidateSchema, which reads each live table and compares it with the expected
 * layout written out here. createAllTables and onValidateSchema describe the same schema by hand,
 * so a column or index changed in one and not the other makes validation fail.
 */
package com.norteren.doevstream.feature.iptv.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
class IptvDatabase_Impl : IptvDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so concurrent first calls to dao() still build a single
   * IptvDao_Impl for this database instance.
   */
  private val _iptvDao: Lazy<IptvDao> = lazy {
    IptvDao_Impl(this)
  }

  override fun createOpenDelegate(): RoomOpenDelegate {
    // The arguments are schema version 1 and two hash strings; the first is the same string that
    // createAllTables writes into room_master_table, and Room compares that stored value on later
    // opens.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "c70b13cc2badc9acf3ebab3e2c3fc2d6", "9861b70c903f94645973b92cd702fa04") {
      // Every statement uses IF NOT EXISTS, so running this against a file that already has some
      // of the tables leaves those tables as they are.
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `playlists` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `kind` TEXT NOT NULL, `hasEpg` INTEGER NOT NULL, `gen` INTEGER NOT NULL, `epgGen` INTEGER NOT NULL, `channelCount` INTEGER NOT NULL, `programmeCount` INTEGER NOT NULL, `refreshedAt` INTEGER NOT NULL, `epgRefreshedAt` INTEGER NOT NULL, `lastError` TEXT, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // rowId is AUTOINCREMENT, and key has no unique constraint, so the same key can sit in
        // many rows, for example once per gen of the same playlist.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `channels` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` TEXT NOT NULL, `gen` INTEGER NOT NULL, `key` TEXT NOT NULL, `name` TEXT NOT NULL, `logo` TEXT, `country` TEXT NOT NULL, `groupName` TEXT NOT NULL, `adult` INTEGER NOT NULL, `tvgId` TEXT, `epgName` TEXT NOT NULL, `epgRef` TEXT, `stream` TEXT NOT NULL, `position` INTEGER NOT NULL)")
        // Serves filters on playlistId plus gen, such as the CURRENT expression in IptvDatabaseKt,
        // which matches a channel's gen to its playlist's gen.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_playlistId_gen` ON `channels` (`playlistId`, `gen`)")
        // Rows come back sorted by country, then groupName, then position, so a query on country
        // and groupName can read them already ordered by position.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_country_groupName_position` ON `channels` (`country`, `groupName`, `position`)")
        // This index is not unique; it speeds up lookups by key, and a lookup can still return
        // several rows.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_key` ON `channels` (`key`)")
        // Its column pair lines up with the epg_names primary key (playlistId, name), so channels
        // can be matched to EPG names within one playlist.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_playlistId_epgName` ON `channels` (`playlistId`, `epgName`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `programmes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` TEXT NOT NULL, `gen` INTEGER NOT NULL, `channelRef` TEXT NOT NULL, `startMs` INTEGER NOT NULL, `stopMs` INTEGER NOT NULL, `title` TEXT NOT NULL, `subTitle` TEXT, `description` TEXT, `episode` TEXT, `rating` TEXT, `icon` TEXT)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_programmes_playlistId_channelRef_startMs` ON `programmes` (`playlistId`, `channelRef`, `startMs`)")
        // A standalone index on stopMs supports range conditions on stopMs alone, without a
        // playlistId or channelRef.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_programmes_stopMs` ON `programmes` (`stopMs`)")
        // The composite primary key allows one channelRef per playlistId and name; a second row
        // with the same pair conflicts.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `epg_names` (`playlistId` TEXT NOT NULL, `name` TEXT NOT NULL, `channelRef` TEXT NOT NULL, PRIMARY KEY(`playlistId`, `name`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps room_master_table at a single fixed-id row holding the identity
        // hash.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c70b13cc2badc9acf3ebab3e2c3fc2d6')")
      }

      // Drops only the four entity tables; room_master_table stays. Room calls this before
      // createAllTables when it wipes the database through the destructive fallback set in
      // IptvDatabaseModule.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `playlists`")
        connection.execSQL("DROP TABLE IF EXISTS `channels`")
        connection.execSQL("DROP TABLE IF EXISTS `programmes`")
        connection.execSQL("DROP TABLE IF EXISTS `epg_names`")
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Room's Flow queries depend on the invalidation tracker, so it has to be set up on every
      // open before they can re-emit.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Checks the tables in the order playlists, channels, programmes, epg_names and returns at
      // the first mismatch, so a broken playlists table hides any fault in the tables after it. It
      // returns valid only when all four match.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsPlaylists: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The Column arguments are name, SQL type, not-null, primary-key position and default
        // value. Position 1 marks the first key column and 0 marks a column outside the key. Here
        // id is TEXT NOT NULL and is the whole key.
        _columnsPlaylists.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("hasEpg", TableInfo.Column("hasEpg", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("gen", TableInfo.Column("gen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("epgGen", TableInfo.Column("epgGen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("channelCount", TableInfo.Column("channelCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("programmeCount", TableInfo.Column("programmeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("refreshedAt", TableInfo.Column("refreshedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("epgRefreshedAt", TableInfo.Column("epgRefreshedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // lastError is the only nullable column in playlists, matching the CREATE statement that
        // has no NOT NULL on it.
        _columnsPlaylists.put("lastError", TableInfo.Column("lastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPlaylists: MutableSet<Nothing> = mutableSetOf()
        val _indicesPlaylists: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPlaylists: TableInfo = TableInfo("playlists", _columnsPlaylists, _foreignKeysPlaylists, _indicesPlaylists)
        // TableInfo.read loads the live columns and indexes from the open connection, and equals
        // compares them with the expected layout.
        val _existingPlaylists: TableInfo = TableInfo.read(connection, "playlists")
        if (!_infoPlaylists.equals(_existingPlaylists)) {
          // The message joins the entity class name, the expected layout and the layout found on
          // disk.
          return RoomOpenDelegate.ValidationResult(expectedFoundMsg =
              """
            |playlists(com.norteren.doevstream.feature.iptv.data.PlaylistEntity).
            | Expected:
            |""".trimMargin() + _infoPlaylists + """
            |
            | Found:
            |""".trimMargin() + _existingPlaylists,
              isValid = false)
        }
        val _columnsChannels: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // rowId has key position 1, the only key column, so it matches the AUTOINCREMENT primary
        // key in the CREATE statement.
        _columnsChannels.put("rowId", TableInfo.Column("rowId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("playlistId", TableInfo.Column("playlistId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("gen", TableInfo.Column("gen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("key", TableInfo.Column("key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("logo", TableInfo.Column("logo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("country", TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("groupName", TableInfo.Column("groupName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("adult", TableInfo.Column("adult", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("tvgId", TableInfo.Column("tvgId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("epgName", TableInfo.Column("epgName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("epgRef", TableInfo.Column("epgRef", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("stream", TableInfo.Column("stream", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("position", TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChannels: MutableSet<Nothing> = mutableSetOf()
        val _indicesChannels: MutableSet<TableInfo.Index> = mutableSetOf()
        // Each expected index has to match in name, uniqueness (false here), column list and sort
        // order. All four channel indexes are non-unique and ASC on every column.
        _indicesChannels.add(TableInfo.Index("index_channels_playlistId_gen", false, listOf("playlistId", "gen"), listOf("ASC", "ASC")))
        _indicesChannels.add(TableInfo.Index("index_channels_country_groupName_position", false, listOf("country", "groupName", "position"), listOf("ASC", "ASC", "ASC")))
        _indicesChannels.add(TableInfo.Index("index_channels_key", false, listOf("key"), listOf("ASC")))
        _indicesChannels.add(TableInfo.Index("index_channels_playlistId_epgName", false, listOf("playlistId", "epgName"), listOf("ASC", "ASC")))
        val _infoChannels: TableInfo = TableInfo("channels", _columnsChannels, _foreignKeysChannels, _indicesChannels)
        val _existingChannels: TableInfo = TableInfo.read(connection, "channels")
        if (!_infoChannels.equals(_existingChannels)) {
          return RoomOpenDelegate.ValidationResult(expectedFoundMsg =
              """
            |channels(com.norteren.doevstream.feature.iptv.data.ChannelEntity).
            | Expected:
            |""".trimMargin() + _infoChannels + """
            |
            | Found:
            |""".trimMargin() + _existingChannels,
              isValid = false)
        }
        val _columnsProgrammes: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsProgrammes.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProgrammes.put("playlistId", TableInfo.Column("playlistId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProgrammes.put("gen", TableInfo.Column("gen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProgrammes.put("channelRef", TableInfo.Column("channelRef", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProgrammes.put("startMs", TableInfo.Column("startMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProgrammes.put("stopMs", TableInfo.Column("stopMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProgrammes.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProgrammes.put("subTitle", TableInfo.Column("subTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProgrammes.put("description", TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProgrammes.put("episode", TableInfo.Column("episode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProgrammes.put("rating", TableInfo.Column("rating", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProgrammes.put("icon", TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysProgrammes: MutableSet<Nothing> = mutableSetOf()
        val _indicesProgrammes: MutableSet<TableInfo.Index> = mutableSetOf()
        // Mirrors the two programmes indexes created in createAllTables, with the same names and
        // column order.
        _indicesProgrammes.add(TableInfo.Index("index_programmes_playlistId_channelRef_startMs", false, listOf("playlistId", "channelRef", "startMs"), listOf("ASC", "ASC", "ASC")))
        _indicesProgrammes.add(TableInfo.Index("index_programmes_stopMs", false, listOf("stopMs"), listOf("ASC")))
        val _infoProgrammes: TableInfo = TableInfo("programmes", _columnsProgrammes, _foreignKeysProgrammes, _indicesProgrammes)
        val _existingProgrammes: TableInfo = TableInfo.read(connection, "programmes")
        if (!_infoProgrammes.equals(_existingProgrammes)) {
          return RoomOpenDelegate.ValidationResult(expectedFoundMsg =
              """
            |programmes(com.norteren.doevstream.feature.iptv.data.ProgrammeEntity).
            | Expected:
            |""".trimMargin() + _infoProgrammes + """
            |
            | Found:
            |""".trimMargin() + _existingProgrammes,
              isValid = false)
        }
        val _columnsEpgNames: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The key positions 1 for playlistId and 2 for name declare the composite primary key, in
        // the same order as PRIMARY KEY(playlistId, name).
        _columnsEpgNames.put("playlistId", TableInfo.Column("playlistId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgNames.put("name", TableInfo.Column("name", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgNames.put("channelRef", TableInfo.Column("channelRef", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEpgNames: MutableSet<Nothing> = mutableSetOf()
        val _indicesEpgNames: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoEpgNames: TableInfo = TableInfo("epg_names", _columnsEpgNames, _foreignKeysEpgNames, _indicesEpgNames)
        val _existingEpgNames: TableInfo = TableInfo.read(connection, "epg_names")
        if (!_infoEpgNames.equals(_existingEpgNames)) {
          return RoomOpenDelegate.ValidationResult(expectedFoundMsg =
              """
            |epg_names(com.norteren.doevstream.feature.iptv.data.EpgNameEntity).
            | Expected:
            |""".trimMargin() + _infoEpgNames + """
            |
            | Found:
            |""".trimMargin() + _existingEpgNames,
              isValid = false)
        }
        // Reached only after all four tables match; the null message goes with the valid result.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * No shadow tables and no views, so only writes to the four named tables cause observers to be
   * notified.
   */
  public override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "playlists",
        "channels", "programmes", "epg_names")
  }

  public override fun clearAllTables() {
    // The false flag says there are no foreign keys to handle during the clear; none of the four
    // tables declares any.
    super.performClear(false, "playlists", "channels", "programmes", "epg_names")
  }

  public override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = LinkedHashMap()
    // Maps the DAO interface to the converter classes that IptvDao_Impl reports it needs.
    _typeConvertersMap.put(IptvDao::class, IptvDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Empty set, since there are no auto-migrations.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto-migrations, so any version change falls to the destructive fallback configured in
   * IptvDatabaseModule.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun dao(): IptvDao = _iptvDao.value
}
