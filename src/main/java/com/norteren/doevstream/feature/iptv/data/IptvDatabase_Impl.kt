package com.norteren.doevstream.feature.iptv.data

import unnamed.bf4
import unnamed.dr4
import unnamed.e96
import unnamed.ko3
import unnamed.lm3
import unnamed.mf6
import unnamed.nf6
import unnamed.qb3
import unnamed.rd7
import unnamed.td7
import unnamed.ud7
import unnamed.vg6
import unnamed.wf4

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
class IptvDatabase_Impl : IptvDatabase() {
  /**
   * Kotlin's lazy is synchronized by default, so one IptvDao_Impl exists per database, built on
   * the first dao() call.
   */
  private val _iptvDao: Lazy<IptvDao> = lazy {
    IptvDao_Impl(this)
  }

  override fun createOpenDelegate(): nf6 {
    // Schema version 1. The first hash must equal the identity_hash written into room_master_table
    // below; any change to a table, column or index needs new hashes.
    val _openDelegate: nf6 = object : nf6(1, "c70b13cc2badc9acf3ebab3e2c3fc2d6", "980a50da1e5e27142489a56dffdc1ea4") {
      public override fun createAllTables(connection: vg6) {
        ko3.D("CREATE TABLE IF NOT EXISTS `playlists` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `kind` TEXT NOT NULL, `hasEpg` INTEGER NOT NULL, `gen` INTEGER NOT NULL, `epgGen` INTEGER NOT NULL, `channelCount` INTEGER NOT NULL, `programmeCount` INTEGER NOT NULL, `refreshedAt` INTEGER NOT NULL, `epgRefreshedAt` INTEGER NOT NULL, `lastError` TEXT, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))", connection)
        // rowId is the only key: key, playlistId and gen are not unique, so one channel key can
        // appear in several generations at once.
        ko3.D("CREATE TABLE IF NOT EXISTS `channels` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` TEXT NOT NULL, `gen` INTEGER NOT NULL, `key` TEXT NOT NULL, `name` TEXT NOT NULL, `logo` TEXT, `country` TEXT NOT NULL, `groupName` TEXT NOT NULL, `adult` INTEGER NOT NULL, `tvgId` TEXT, `epgName` TEXT NOT NULL, `epgRef` TEXT, `stream` TEXT NOT NULL, `position` INTEGER NOT NULL)", connection)
        // Serves lookups by playlist and generation, as in the CURRENT filter and the
        // per-generation deletes.
        ko3.D("CREATE INDEX IF NOT EXISTS `index_channels_playlistId_gen` ON `channels` (`playlistId`, `gen`)", connection)
        // Matches browsing by country and group in position order.
        ko3.D("CREATE INDEX IF NOT EXISTS `index_channels_country_groupName_position` ON `channels` (`country`, `groupName`, `position`)", connection)
        ko3.D("CREATE INDEX IF NOT EXISTS `index_channels_key` ON `channels` (`key`)", connection)
        ko3.D("CREATE INDEX IF NOT EXISTS `index_channels_playlistId_epgName` ON `channels` (`playlistId`, `epgName`)", connection)
        // Programmes carry a gen like channels, so old and new guide data can coexist until
        // deleteOtherProgrammeGens runs.
        ko3.D("CREATE TABLE IF NOT EXISTS `programmes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` TEXT NOT NULL, `gen` INTEGER NOT NULL, `channelRef` TEXT NOT NULL, `startMs` INTEGER NOT NULL, `stopMs` INTEGER NOT NULL, `title` TEXT NOT NULL, `subTitle` TEXT, `description` TEXT, `episode` TEXT, `rating` TEXT, `icon` TEXT)", connection)
        ko3.D("CREATE INDEX IF NOT EXISTS `index_programmes_playlistId_channelRef_startMs` ON `programmes` (`playlistId`, `channelRef`, `startMs`)", connection)
        ko3.D("CREATE INDEX IF NOT EXISTS `index_programmes_stopMs` ON `programmes` (`stopMs`)", connection)
        // Composite key (playlistId, name): each name maps to a single channelRef per playlist,
        // and a second row with the same pair conflicts.
        ko3.D("CREATE TABLE IF NOT EXISTS `epg_names` (`playlistId` TEXT NOT NULL, `name` TEXT NOT NULL, `channelRef` TEXT NOT NULL, PRIMARY KEY(`playlistId`, `name`))", connection)
        ko3.D("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", connection)
        // Row 42 is a fixed slot; its hash must match the first string passed to the open
        // delegate.
        ko3.D("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c70b13cc2badc9acf3ebab3e2c3fc2d6')", connection)
      }

      // No foreign keys tie these tables together, so the drop order is free.
      public override fun dropAllTables(connection: vg6) {
        ko3.D("DROP TABLE IF EXISTS `playlists`", connection)
        ko3.D("DROP TABLE IF EXISTS `channels`", connection)
        ko3.D("DROP TABLE IF EXISTS `programmes`", connection)
        ko3.D("DROP TABLE IF EXISTS `epg_names`", connection)
      }

      public override fun onPreMigrate(connection: vg6) {
        wf4.y(connection)
      }

      public override fun onPostMigrate(connection: vg6) {
      }

      // Starts invalidation tracking on every open, not only when the file is first created.
      public override fun onOpen(connection: vg6) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onCreate(connection: vg6) {
      }

      // Checks each table against its expected shape and returns at the first mismatch, so later
      // tables go unchecked in that pass.
      public override fun onValidateSchema(connection: vg6): mf6 {
        val _columnsPlaylists: MutableMap<String, rd7> = LinkedHashMap()
        // Entries must mirror the CREATE statement above: the first argument follows primary-key
        // position and the last NOT NULL, as lastError shows with false.
        _columnsPlaylists.put("id", rd7(1, 1, "id", "TEXT", null, true))
        _columnsPlaylists.put("name", rd7(0, 1, "name", "TEXT", null, true))
        _columnsPlaylists.put("kind", rd7(0, 1, "kind", "TEXT", null, true))
        _columnsPlaylists.put("hasEpg", rd7(0, 1, "hasEpg", "INTEGER", null, true))
        _columnsPlaylists.put("gen", rd7(0, 1, "gen", "INTEGER", null, true))
        _columnsPlaylists.put("epgGen", rd7(0, 1, "epgGen", "INTEGER", null, true))
        _columnsPlaylists.put("channelCount", rd7(0, 1, "channelCount", "INTEGER", null, true))
        _columnsPlaylists.put("programmeCount", rd7(0, 1, "programmeCount", "INTEGER", null, true))
        _columnsPlaylists.put("refreshedAt", rd7(0, 1, "refreshedAt", "INTEGER", null, true))
        _columnsPlaylists.put("epgRefreshedAt", rd7(0, 1, "epgRefreshedAt", "INTEGER", null, true))
        _columnsPlaylists.put("lastError", rd7(0, 1, "lastError", "TEXT", null, false))
        _columnsPlaylists.put("addedAt", rd7(0, 1, "addedAt", "INTEGER", null, true))
        val _foreignKeysPlaylists: MutableSet<Nothing> = mutableSetOf()
        val _indicesPlaylists: MutableSet<td7> = mutableSetOf()
        val _infoPlaylists: ud7 = ud7("playlists", _columnsPlaylists, _foreignKeysPlaylists, _indicesPlaylists)
        val _existingPlaylists: ud7 = bf4.B("playlists", connection)
        // Any difference fails validation, with both the expected and found shapes in the message.
        if (!_infoPlaylists.equals(_existingPlaylists)) {
          return mf6(
              """
            |playlists(com.norteren.doevstream.feature.iptv.data.PlaylistEntity).
            | Expected:
            |""".trimMargin() + _infoPlaylists + """
            |
            | Found:
            |""".trimMargin() + _existingPlaylists,
              false)
        }
        val _columnsChannels: MutableMap<String, rd7> = LinkedHashMap()
        _columnsChannels.put("rowId", rd7(1, 1, "rowId", "INTEGER", null, true))
        _columnsChannels.put("playlistId", rd7(0, 1, "playlistId", "TEXT", null, true))
        _columnsChannels.put("gen", rd7(0, 1, "gen", "INTEGER", null, true))
        _columnsChannels.put("key", rd7(0, 1, "key", "TEXT", null, true))
        _columnsChannels.put("name", rd7(0, 1, "name", "TEXT", null, true))
        _columnsChannels.put("logo", rd7(0, 1, "logo", "TEXT", null, false))
        _columnsChannels.put("country", rd7(0, 1, "country", "TEXT", null, true))
        _columnsChannels.put("groupName", rd7(0, 1, "groupName", "TEXT", null, true))
        _columnsChannels.put("adult", rd7(0, 1, "adult", "INTEGER", null, true))
        _columnsChannels.put("tvgId", rd7(0, 1, "tvgId", "TEXT", null, false))
        _columnsChannels.put("epgName", rd7(0, 1, "epgName", "TEXT", null, true))
        _columnsChannels.put("epgRef", rd7(0, 1, "epgRef", "TEXT", null, false))
        _columnsChannels.put("stream", rd7(0, 1, "stream", "TEXT", null, true))
        _columnsChannels.put("position", rd7(0, 1, "position", "INTEGER", null, true))
        val _foreignKeysChannels: MutableSet<Nothing> = mutableSetOf()
        val _indicesChannels: MutableSet<td7> = mutableSetOf()
        // These four indices must match the CREATE INDEX statements exactly, names and column
        // order included.
        _indicesChannels.add(td7("index_channels_playlistId_gen", false, listOf("playlistId", "gen"), listOf("ASC", "ASC")))
        _indicesChannels.add(td7("index_channels_country_groupName_position", false, listOf("country", "groupName", "position"), listOf("ASC", "ASC", "ASC")))
        _indicesChannels.add(td7("index_channels_key", false, listOf("key"), listOf("ASC")))
        _indicesChannels.add(td7("index_channels_playlistId_epgName", false, listOf("playlistId", "epgName"), listOf("ASC", "ASC")))
        val _infoChannels: ud7 = ud7("channels", _columnsChannels, _foreignKeysChannels, _indicesChannels)
        val _existingChannels: ud7 = bf4.B("channels", connection)
        if (!_infoChannels.equals(_existingChannels)) {
          return mf6(
              """
            |channels(com.norteren.doevstream.feature.iptv.data.ChannelEntity).
            | Expected:
            |""".trimMargin() + _infoChannels + """
            |
            | Found:
            |""".trimMargin() + _existingChannels,
              false)
        }
        val _columnsProgrammes: MutableMap<String, rd7> = LinkedHashMap()
        _columnsProgrammes.put("id", rd7(1, 1, "id", "INTEGER", null, true))
        _columnsProgrammes.put("playlistId", rd7(0, 1, "playlistId", "TEXT", null, true))
        _columnsProgrammes.put("gen", rd7(0, 1, "gen", "INTEGER", null, true))
        _columnsProgrammes.put("channelRef", rd7(0, 1, "channelRef", "TEXT", null, true))
        _columnsProgrammes.put("startMs", rd7(0, 1, "startMs", "INTEGER", null, true))
        _columnsProgrammes.put("stopMs", rd7(0, 1, "stopMs", "INTEGER", null, true))
        _columnsProgrammes.put("title", rd7(0, 1, "title", "TEXT", null, true))
        _columnsProgrammes.put("subTitle", rd7(0, 1, "subTitle", "TEXT", null, false))
        _columnsProgrammes.put("description", rd7(0, 1, "description", "TEXT", null, false))
        _columnsProgrammes.put("episode", rd7(0, 1, "episode", "TEXT", null, false))
        _columnsProgrammes.put("rating", rd7(0, 1, "rating", "TEXT", null, false))
        _columnsProgrammes.put("icon", rd7(0, 1, "icon", "TEXT", null, false))
        val _foreignKeysProgrammes: MutableSet<Nothing> = mutableSetOf()
        val _indicesProgrammes: MutableSet<td7> = mutableSetOf()
        _indicesProgrammes.add(td7("index_programmes_playlistId_channelRef_startMs", false, listOf("playlistId", "channelRef", "startMs"), listOf("ASC", "ASC", "ASC")))
        _indicesProgrammes.add(td7("index_programmes_stopMs", false, listOf("stopMs"), listOf("ASC")))
        val _infoProgrammes: ud7 = ud7("programmes", _columnsProgrammes, _foreignKeysProgrammes, _indicesProgrammes)
        val _existingProgrammes: ud7 = bf4.B("programmes", connection)
        if (!_infoProgrammes.equals(_existingProgrammes)) {
          return mf6(
              """
            |programmes(com.norteren.doevstream.feature.iptv.data.ProgrammeEntity).
            | Expected:
            |""".trimMargin() + _infoProgrammes + """
            |
            | Found:
            |""".trimMargin() + _existingProgrammes,
              false)
        }
        val _columnsEpgNames: MutableMap<String, rd7> = LinkedHashMap()
        // Positions 1 and 2 follow PRIMARY KEY(playlistId, name); swapping them in either place
        // fails validation.
        _columnsEpgNames.put("playlistId", rd7(1, 1, "playlistId", "TEXT", null, true))
        _columnsEpgNames.put("name", rd7(2, 1, "name", "TEXT", null, true))
        _columnsEpgNames.put("channelRef", rd7(0, 1, "channelRef", "TEXT", null, true))
        val _foreignKeysEpgNames: MutableSet<Nothing> = mutableSetOf()
        val _indicesEpgNames: MutableSet<td7> = mutableSetOf()
        val _infoEpgNames: ud7 = ud7("epg_names", _columnsEpgNames, _foreignKeysEpgNames, _indicesEpgNames)
        val _existingEpgNames: ud7 = bf4.B("epg_names", connection)
        if (!_infoEpgNames.equals(_existingEpgNames)) {
          return mf6(
              """
            |epg_names(com.norteren.doevstream.feature.iptv.data.EpgNameEntity).
            | Expected:
            |""".trimMargin() + _infoEpgNames + """
            |
            | Found:
            |""".trimMargin() + _existingEpgNames,
              false)
        }
        // All four tables matched.
        return mf6(null, true)
      }
    }
    return _openDelegate
  }

  /**
   * A new table has to be added here, in clearAllTables and in dropAllTables alike.
   */
  public override fun createInvalidationTracker(): qb3 {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return qb3(this, _shadowTablesMap, _viewTables, "playlists",
        "channels", "programmes", "epg_names")
  }

  public override fun clearAllTables() {
    super.performClear(false, "playlists", "channels", "programmes", "epg_names")
  }

  public override fun getRequiredTypeConverterClasses(): Map<lm3, List<lm3>> {
    val _typeConvertersMap: MutableMap<lm3, List<lm3>> = LinkedHashMap()
    // Declares the converters IptvDao_Impl needs, keyed by the DAO interface.
    _typeConvertersMap.put(e96.a.b(IptvDao::class.java), IptvDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<lm3> {
    val _autoMigrationSpecsSet: MutableSet<lm3> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto-migrations are declared, so none run between versions.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<lm3, Any>):
      List<dr4> {
    val _autoMigrations: MutableList<dr4> = mutableListOf()
    return _autoMigrations
  }

  public override fun dao(): IptvDao = _iptvDao.value
}
