package com.norteren.doevstream.feature.iptv.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class IptvDao_Impl(
  __db: RoomDatabase,
) : IptvDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfChannelEntity: EntityInsertAdapter<ChannelEntity>
  private val __insertAdapterOfProgrammeEntity: EntityInsertAdapter<ProgrammeEntity>
  private val __insertAdapterOfEpgNameEntity: EntityInsertAdapter<EpgNameEntity>
  private val __upsertAdapterOfPlaylistEntity: EntityUpsertAdapter<PlaylistEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfChannelEntity = object : EntityInsertAdapter<ChannelEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `channels` (`rowId`,`playlistId`,`gen`,`key`,`name`,`logo`,`country`,`groupName`,`adult`,`tvgId`,`epgName`,`epgRef`,`stream`,`position`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ChannelEntity) {
        statement.bindLong(1, entity.rowId)
        statement.bindText(2, entity.playlistId)
        statement.bindLong(3, entity.gen.toLong())
        statement.bindText(4, entity.key)
        statement.bindText(5, entity.name)
        val _tmpLogo: String? = entity.logo
        if (_tmpLogo == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpLogo)
        }
        statement.bindText(7, entity.country)
        statement.bindText(8, entity.groupName)
        val _tmp: Int = if (entity.adult) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmpTvgId: String? = entity.tvgId
        if (_tmpTvgId == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpTvgId)
        }
        statement.bindText(11, entity.epgName)
        val _tmpEpgRef: String? = entity.epgRef
        if (_tmpEpgRef == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpEpgRef)
        }
        statement.bindText(13, entity.stream)
        statement.bindLong(14, entity.position.toLong())
      }
    }
    this.__insertAdapterOfProgrammeEntity = object : EntityInsertAdapter<ProgrammeEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `programmes` (`id`,`playlistId`,`gen`,`channelRef`,`startMs`,`stopMs`,`title`,`subTitle`,`description`,`episode`,`rating`,`icon`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ProgrammeEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.playlistId)
        statement.bindLong(3, entity.gen.toLong())
        statement.bindText(4, entity.channelRef)
        statement.bindLong(5, entity.startMs)
        statement.bindLong(6, entity.stopMs)
        statement.bindText(7, entity.title)
        val _tmpSubTitle: String? = entity.subTitle
        if (_tmpSubTitle == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpSubTitle)
        }
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpDescription)
        }
        val _tmpEpisode: String? = entity.episode
        if (_tmpEpisode == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpEpisode)
        }
        val _tmpRating: String? = entity.rating
        if (_tmpRating == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpRating)
        }
        val _tmpIcon: String? = entity.icon
        if (_tmpIcon == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpIcon)
        }
      }
    }
    this.__insertAdapterOfEpgNameEntity = object : EntityInsertAdapter<EpgNameEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `epg_names` (`playlistId`,`name`,`channelRef`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: EpgNameEntity) {
        statement.bindText(1, entity.playlistId)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.channelRef)
      }
    }
    this.__upsertAdapterOfPlaylistEntity = EntityUpsertAdapter<PlaylistEntity>(object :
        EntityInsertAdapter<PlaylistEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `playlists` (`id`,`name`,`kind`,`hasEpg`,`gen`,`epgGen`,`channelCount`,`programmeCount`,`refreshedAt`,`epgRefreshedAt`,`lastError`,`addedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PlaylistEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.kind)
        val _tmp: Int = if (entity.hasEpg) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindLong(5, entity.gen.toLong())
        statement.bindLong(6, entity.epgGen.toLong())
        statement.bindLong(7, entity.channelCount.toLong())
        statement.bindLong(8, entity.programmeCount.toLong())
        statement.bindLong(9, entity.refreshedAt)
        statement.bindLong(10, entity.epgRefreshedAt)
        val _tmpLastError: String? = entity.lastError
        if (_tmpLastError == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpLastError)
        }
        statement.bindLong(12, entity.addedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<PlaylistEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `playlists` SET `id` = ?,`name` = ?,`kind` = ?,`hasEpg` = ?,`gen` = ?,`epgGen` = ?,`channelCount` = ?,`programmeCount` = ?,`refreshedAt` = ?,`epgRefreshedAt` = ?,`lastError` = ?,`addedAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PlaylistEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.kind)
        val _tmp: Int = if (entity.hasEpg) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindLong(5, entity.gen.toLong())
        statement.bindLong(6, entity.epgGen.toLong())
        statement.bindLong(7, entity.channelCount.toLong())
        statement.bindLong(8, entity.programmeCount.toLong())
        statement.bindLong(9, entity.refreshedAt)
        statement.bindLong(10, entity.epgRefreshedAt)
        val _tmpLastError: String? = entity.lastError
        if (_tmpLastError == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpLastError)
        }
        statement.bindLong(12, entity.addedAt)
        statement.bindText(13, entity.id)
      }
    })
  }

  public override suspend fun channel(key: String): ChannelEntity? = performSuspending(__db, true,
      false) { _connection ->
    val _sql: String =
        "SELECT * FROM channels WHERE gen = (SELECT p.gen FROM playlists p WHERE p.id = channels.playlistId) AND `key` = ? LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, key)
      val _columnIndexOfRowId: Int = getColumnIndexOrThrow(_stmt, "rowId")
      val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_stmt, "playlistId")
      val _columnIndexOfGen: Int = getColumnIndexOrThrow(_stmt, "gen")
      val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfLogo: Int = getColumnIndexOrThrow(_stmt, "logo")
      val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
      val _columnIndexOfGroupName: Int = getColumnIndexOrThrow(_stmt, "groupName")
      val _columnIndexOfAdult: Int = getColumnIndexOrThrow(_stmt, "adult")
      val _columnIndexOfTvgId: Int = getColumnIndexOrThrow(_stmt, "tvgId")
      val _columnIndexOfEpgName: Int = getColumnIndexOrThrow(_stmt, "epgName")
      val _columnIndexOfEpgRef: Int = getColumnIndexOrThrow(_stmt, "epgRef")
      val _columnIndexOfStream: Int = getColumnIndexOrThrow(_stmt, "stream")
      val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
      val _result: ChannelEntity?
      if (_stmt.step()) {
        val _tmpRowId: Long
        _tmpRowId = _stmt.getLong(_columnIndexOfRowId)
        val _tmpPlaylistId: String
        _tmpPlaylistId = _stmt.getText(_columnIndexOfPlaylistId)
        val _tmpGen: Int
        _tmpGen = _stmt.getLong(_columnIndexOfGen).toInt()
        val _tmpKey: String
        _tmpKey = _stmt.getText(_columnIndexOfKey)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpLogo: String?
        if (_stmt.isNull(_columnIndexOfLogo)) {
          _tmpLogo = null
        } else {
          _tmpLogo = _stmt.getText(_columnIndexOfLogo)
        }
        val _tmpCountry: String
        _tmpCountry = _stmt.getText(_columnIndexOfCountry)
        val _tmpGroupName: String
        _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
        val _tmpAdult: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfAdult).toInt()
        _tmpAdult = _tmp != 0
        val _tmpTvgId: String?
        if (_stmt.isNull(_columnIndexOfTvgId)) {
          _tmpTvgId = null
        } else {
          _tmpTvgId = _stmt.getText(_columnIndexOfTvgId)
        }
        val _tmpEpgName: String
        _tmpEpgName = _stmt.getText(_columnIndexOfEpgName)
        val _tmpEpgRef: String?
        if (_stmt.isNull(_columnIndexOfEpgRef)) {
          _tmpEpgRef = null
        } else {
          _tmpEpgRef = _stmt.getText(_columnIndexOfEpgRef)
        }
        val _tmpStream: String
        _tmpStream = _stmt.getText(_columnIndexOfStream)
        val _tmpPosition: Int
        _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
        _result = ChannelEntity(_tmpRowId,_tmpPlaylistId,_tmpGen,_tmpKey,_tmpName,_tmpLogo,_tmpCountry,_tmpGroupName,_tmpAdult,_tmpTvgId,_tmpEpgName,_tmpEpgRef,_tmpStream,_tmpPosition)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override fun channelCount(): Flow<Int> {
    val _sql: String =
        "SELECT COUNT(*) FROM channels WHERE gen = (SELECT p.gen FROM playlists p WHERE p.id = channels.playlistId)"
    return createFlow(__db, false, arrayOf("channels", "playlists")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun channels(
    country: String,
    group: String,
    adult: Boolean,
    limit: Int,
  ): Flow<List<ChannelRow>> {
    val _sql: String =
        "SELECT `key`, name, logo, country, groupName, playlistId, epgRef, adult FROM channels WHERE gen = (SELECT p.gen FROM playlists p WHERE p.id = channels.playlistId) AND country = ? AND groupName = ? AND (adult = 0 OR ?) ORDER BY playlistId, position LIMIT ?"
    return createFlow(__db, false, arrayOf("channels", "playlists")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, country)
        _argIndex = 2
        _stmt.bindText(_argIndex, group)
        _argIndex = 3
        val _tmp: Int = if (adult) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 4
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfKey: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfLogo: Int = 2
        val _columnIndexOfCountry: Int = 3
        val _columnIndexOfGroupName: Int = 4
        val _columnIndexOfPlaylistId: Int = 5
        val _columnIndexOfEpgRef: Int = 6
        val _columnIndexOfAdult: Int = 7
        val _result: MutableList<ChannelRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChannelRow
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpLogo: String?
          if (_stmt.isNull(_columnIndexOfLogo)) {
            _tmpLogo = null
          } else {
            _tmpLogo = _stmt.getText(_columnIndexOfLogo)
          }
          val _tmpCountry: String
          _tmpCountry = _stmt.getText(_columnIndexOfCountry)
          val _tmpGroupName: String
          _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
          val _tmpPlaylistId: String
          _tmpPlaylistId = _stmt.getText(_columnIndexOfPlaylistId)
          val _tmpEpgRef: String?
          if (_stmt.isNull(_columnIndexOfEpgRef)) {
            _tmpEpgRef = null
          } else {
            _tmpEpgRef = _stmt.getText(_columnIndexOfEpgRef)
          }
          val _tmpAdult: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfAdult).toInt()
          _tmpAdult = _tmp_1 != 0
          _item = ChannelRow(_tmpKey,_tmpName,_tmpLogo,_tmpCountry,_tmpGroupName,_tmpPlaylistId,_tmpEpgRef,_tmpAdult)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun channelsBlocking(
    country: String,
    group: String,
    adult: Boolean,
    limit: Int,
  ): List<ChannelRow> = performBlocking(__db, true, false) { _connection ->
    val _sql: String =
        "SELECT `key`, name, logo, country, groupName, playlistId, epgRef, adult FROM channels WHERE gen = (SELECT p.gen FROM playlists p WHERE p.id = channels.playlistId) AND country = ? AND groupName = ? AND (adult = 0 OR ?) ORDER BY playlistId, position LIMIT ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, country)
      _argIndex = 2
      _stmt.bindText(_argIndex, group)
      _argIndex = 3
      val _tmp: Int = if (adult) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 4
      _stmt.bindLong(_argIndex, limit.toLong())
      val _columnIndexOfKey: Int = 0
      val _columnIndexOfName: Int = 1
      val _columnIndexOfLogo: Int = 2
      val _columnIndexOfCountry: Int = 3
      val _columnIndexOfGroupName: Int = 4
      val _columnIndexOfPlaylistId: Int = 5
      val _columnIndexOfEpgRef: Int = 6
      val _columnIndexOfAdult: Int = 7
      val _result: MutableList<ChannelRow> = mutableListOf()
      while (_stmt.step()) {
        val _item: ChannelRow
        val _tmpKey: String
        _tmpKey = _stmt.getText(_columnIndexOfKey)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpLogo: String?
        if (_stmt.isNull(_columnIndexOfLogo)) {
          _tmpLogo = null
        } else {
          _tmpLogo = _stmt.getText(_columnIndexOfLogo)
        }
        val _tmpCountry: String
        _tmpCountry = _stmt.getText(_columnIndexOfCountry)
        val _tmpGroupName: String
        _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
        val _tmpPlaylistId: String
        _tmpPlaylistId = _stmt.getText(_columnIndexOfPlaylistId)
        val _tmpEpgRef: String?
        if (_stmt.isNull(_columnIndexOfEpgRef)) {
          _tmpEpgRef = null
        } else {
          _tmpEpgRef = _stmt.getText(_columnIndexOfEpgRef)
        }
        val _tmpAdult: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfAdult).toInt()
        _tmpAdult = _tmp_1 != 0
        _item = ChannelRow(_tmpKey,_tmpName,_tmpLogo,_tmpCountry,_tmpGroupName,_tmpPlaylistId,_tmpEpgRef,_tmpAdult)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun channelsByKeys(keys: List<String>): List<ChannelRow> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `key`, name, logo, country, groupName, playlistId, epgRef, adult FROM channels WHERE gen = (SELECT p.gen FROM playlists p WHERE p.id = channels.playlistId) AND `key` IN (")
    val _inputSize: Int = keys.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in keys) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfKey: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfLogo: Int = 2
        val _columnIndexOfCountry: Int = 3
        val _columnIndexOfGroupName: Int = 4
        val _columnIndexOfPlaylistId: Int = 5
        val _columnIndexOfEpgRef: Int = 6
        val _columnIndexOfAdult: Int = 7
        val _result: MutableList<ChannelRow> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: ChannelRow
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpLogo: String?
          if (_stmt.isNull(_columnIndexOfLogo)) {
            _tmpLogo = null
          } else {
            _tmpLogo = _stmt.getText(_columnIndexOfLogo)
          }
          val _tmpCountry: String
          _tmpCountry = _stmt.getText(_columnIndexOfCountry)
          val _tmpGroupName: String
          _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
          val _tmpPlaylistId: String
          _tmpPlaylistId = _stmt.getText(_columnIndexOfPlaylistId)
          val _tmpEpgRef: String?
          if (_stmt.isNull(_columnIndexOfEpgRef)) {
            _tmpEpgRef = null
          } else {
            _tmpEpgRef = _stmt.getText(_columnIndexOfEpgRef)
          }
          val _tmpAdult: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAdult).toInt()
          _tmpAdult = _tmp != 0
          _item_1 = ChannelRow(_tmpKey,_tmpName,_tmpLogo,_tmpCountry,_tmpGroupName,_tmpPlaylistId,_tmpEpgRef,_tmpAdult)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun countries(adult: Boolean): Flow<List<CountryCount>> {
    val _sql: String =
        "SELECT country, COUNT(*) AS n FROM channels WHERE gen = (SELECT p.gen FROM playlists p WHERE p.id = channels.playlistId) AND (adult = 0 OR ?) GROUP BY country"
    return createFlow(__db, false, arrayOf("channels", "playlists")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (adult) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        val _columnIndexOfCountry: Int = 0
        val _columnIndexOfN: Int = 1
        val _result: MutableList<CountryCount> = mutableListOf()
        while (_stmt.step()) {
          val _item: CountryCount
          val _tmpCountry: String
          _tmpCountry = _stmt.getText(_columnIndexOfCountry)
          val _tmpN: Int
          _tmpN = _stmt.getLong(_columnIndexOfN).toInt()
          _item = CountryCount(_tmpCountry,_tmpN)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun countriesBlocking(adult: Boolean): List<CountryCount> =
      performBlocking(__db, true, false) { _connection ->
    val _sql: String =
        "SELECT country, COUNT(*) AS n FROM channels WHERE gen = (SELECT p.gen FROM playlists p WHERE p.id = channels.playlistId) AND (adult = 0 OR ?) GROUP BY country"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: Int = if (adult) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      val _columnIndexOfCountry: Int = 0
      val _columnIndexOfN: Int = 1
      val _result: MutableList<CountryCount> = mutableListOf()
      while (_stmt.step()) {
        val _item: CountryCount
        val _tmpCountry: String
        _tmpCountry = _stmt.getText(_columnIndexOfCountry)
        val _tmpN: Int
        _tmpN = _stmt.getLong(_columnIndexOfN).toInt()
        _item = CountryCount(_tmpCountry,_tmpN)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun currentChannelCount(id: String): Int = performSuspending(__db, true,
      false) { _connection ->
    val _sql: String =
        "SELECT COUNT(*) FROM channels WHERE playlistId = ? AND gen = (SELECT p.gen FROM playlists p WHERE p.id = channels.playlistId)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      val _result: Int
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteChannels(id: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM channels WHERE playlistId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteDuplicateKeys(): Int = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String =
        "DELETE FROM channels WHERE rowId NOT IN (SELECT MAX(rowId) FROM channels GROUP BY playlistId, gen, `key`)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteEpgNames(id: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM epg_names WHERE playlistId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteOtherChannelGens(id: String, keepGen: Int): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM channels WHERE playlistId = ? AND gen != ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _argIndex = 2
      _stmt.bindLong(_argIndex, keepGen.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteOtherProgrammeGens(id: String, keepGen: Int): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM programmes WHERE playlistId = ? AND gen != ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _argIndex = 2
      _stmt.bindLong(_argIndex, keepGen.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deletePlaylist(id: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM playlists WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteProgrammes(id: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM programmes WHERE playlistId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override fun groups(country: String, adult: Boolean): Flow<List<GroupCount>> {
    val _sql: String =
        "SELECT groupName, COUNT(*) AS n, MIN(position) AS firstPos FROM channels WHERE gen = (SELECT p.gen FROM playlists p WHERE p.id = channels.playlistId) AND country = ? AND (adult = 0 OR ?) GROUP BY groupName ORDER BY firstPos"
    return createFlow(__db, false, arrayOf("channels", "playlists")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, country)
        _argIndex = 2
        val _tmp: Int = if (adult) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        val _columnIndexOfGroupName: Int = 0
        val _columnIndexOfN: Int = 1
        val _columnIndexOfFirstPos: Int = 2
        val _result: MutableList<GroupCount> = mutableListOf()
        while (_stmt.step()) {
          val _item: GroupCount
          val _tmpGroupName: String
          _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
          val _tmpN: Int
          _tmpN = _stmt.getLong(_columnIndexOfN).toInt()
          val _tmpFirstPos: Int
          _tmpFirstPos = _stmt.getLong(_columnIndexOfFirstPos).toInt()
          _item = GroupCount(_tmpGroupName,_tmpN,_tmpFirstPos)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun groupsBlocking(country: String, adult: Boolean): List<GroupCount> =
      performBlocking(__db, true, false) { _connection ->
    val _sql: String =
        "SELECT groupName, COUNT(*) AS n, MIN(position) AS firstPos FROM channels WHERE gen = (SELECT p.gen FROM playlists p WHERE p.id = channels.playlistId) AND country = ? AND (adult = 0 OR ?) GROUP BY groupName ORDER BY firstPos"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, country)
      _argIndex = 2
      val _tmp: Int = if (adult) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      val _columnIndexOfGroupName: Int = 0
      val _columnIndexOfN: Int = 1
      val _columnIndexOfFirstPos: Int = 2
      val _result: MutableList<GroupCount> = mutableListOf()
      while (_stmt.step()) {
        val _item: GroupCount
        val _tmpGroupName: String
        _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
        val _tmpN: Int
        _tmpN = _stmt.getLong(_columnIndexOfN).toInt()
        val _tmpFirstPos: Int
        _tmpFirstPos = _stmt.getLong(_columnIndexOfFirstPos).toInt()
        _item = GroupCount(_tmpGroupName,_tmpN,_tmpFirstPos)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override fun insertChannelsNow(rows: List<ChannelEntity>): Unit = performBlocking(__db,
      false, true) { _connection ->
    __insertAdapterOfChannelEntity.insert(_connection, rows)
  }

  public override fun insertEpgNamesNow(rows: List<EpgNameEntity>): Unit = performBlocking(__db,
      false, true) { _connection ->
    __insertAdapterOfEpgNameEntity.insert(_connection, rows)
  }

  public override fun insertProgrammesNow(rows: List<ProgrammeEntity>): Unit = performBlocking(__db,
      false, true) { _connection ->
    __insertAdapterOfProgrammeEntity.insert(_connection, rows)
  }

  public override suspend fun linkEpg(id: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String =
        "UPDATE channels SET epgRef = CASE\n        WHEN tvgId IS NOT NULL AND EXISTS (SELECT 1 FROM programmes pr WHERE pr.playlistId = ? AND pr.channelRef = lower(channels.tvgId)) THEN lower(tvgId)\n        ELSE COALESCE(\n            (SELECT n.channelRef FROM epg_names n WHERE n.playlistId = ? AND tvgId IS NOT NULL AND n.name = '#id:' || lower(channels.tvgId) LIMIT 1),\n            (SELECT n.channelRef FROM epg_names n WHERE n.playlistId = ? AND n.name = channels.epgName LIMIT 1)) END\n        WHERE playlistId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _argIndex = 2
      _stmt.bindText(_argIndex, id)
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      _argIndex = 4
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun linkedChannelCount(id: String): Int = performSuspending(__db, true,
      false) { _connection ->
    val _sql: String =
        "SELECT COUNT(*) FROM channels WHERE playlistId = ? AND gen = (SELECT p.gen FROM playlists p WHERE p.id = channels.playlistId) AND epgRef IS NOT NULL"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      val _result: Int
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun maxChannelGen(id: String): Int? = performSuspending(__db, true,
      false) { _connection ->
    val _sql: String = "SELECT MAX(gen) FROM channels WHERE playlistId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      val _result: Int?
      if (_stmt.step()) {
        val _tmp: Int?
        if (_stmt.isNull(0)) {
          _tmp = null
        } else {
          _tmp = _stmt.getLong(0).toInt()
        }
        _result = _tmp
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun maxProgrammeGen(id: String): Int? = performSuspending(__db, true,
      false) { _connection ->
    val _sql: String = "SELECT MAX(gen) FROM programmes WHERE playlistId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      val _result: Int?
      if (_stmt.step()) {
        val _tmp: Int?
        if (_stmt.isNull(0)) {
          _tmp = null
        } else {
          _tmp = _stmt.getLong(0).toInt()
        }
        _result = _tmp
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun playlist(id: String): PlaylistEntity? = performSuspending(__db, true,
      false) { _connection ->
    val _sql: String = "SELECT * FROM playlists WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
      val _columnIndexOfHasEpg: Int = getColumnIndexOrThrow(_stmt, "hasEpg")
      val _columnIndexOfGen: Int = getColumnIndexOrThrow(_stmt, "gen")
      val _columnIndexOfEpgGen: Int = getColumnIndexOrThrow(_stmt, "epgGen")
      val _columnIndexOfChannelCount: Int = getColumnIndexOrThrow(_stmt, "channelCount")
      val _columnIndexOfProgrammeCount: Int = getColumnIndexOrThrow(_stmt, "programmeCount")
      val _columnIndexOfRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "refreshedAt")
      val _columnIndexOfEpgRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "epgRefreshedAt")
      val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
      val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
      val _result: PlaylistEntity?
      if (_stmt.step()) {
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpKind: String
        _tmpKind = _stmt.getText(_columnIndexOfKind)
        val _tmpHasEpg: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfHasEpg).toInt()
        _tmpHasEpg = _tmp != 0
        val _tmpGen: Int
        _tmpGen = _stmt.getLong(_columnIndexOfGen).toInt()
        val _tmpEpgGen: Int
        _tmpEpgGen = _stmt.getLong(_columnIndexOfEpgGen).toInt()
        val _tmpChannelCount: Int
        _tmpChannelCount = _stmt.getLong(_columnIndexOfChannelCount).toInt()
        val _tmpProgrammeCount: Int
        _tmpProgrammeCount = _stmt.getLong(_columnIndexOfProgrammeCount).toInt()
        val _tmpRefreshedAt: Long
        _tmpRefreshedAt = _stmt.getLong(_columnIndexOfRefreshedAt)
        val _tmpEpgRefreshedAt: Long
        _tmpEpgRefreshedAt = _stmt.getLong(_columnIndexOfEpgRefreshedAt)
        val _tmpLastError: String?
        if (_stmt.isNull(_columnIndexOfLastError)) {
          _tmpLastError = null
        } else {
          _tmpLastError = _stmt.getText(_columnIndexOfLastError)
        }
        val _tmpAddedAt: Long
        _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
        _result = PlaylistEntity(_tmpId,_tmpName,_tmpKind,_tmpHasEpg,_tmpGen,_tmpEpgGen,_tmpChannelCount,_tmpProgrammeCount,_tmpRefreshedAt,_tmpEpgRefreshedAt,_tmpLastError,_tmpAddedAt)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override fun playlists(): Flow<List<PlaylistEntity>> {
    val _sql: String = "SELECT * FROM playlists ORDER BY addedAt"
    return createFlow(__db, false, arrayOf("playlists")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfHasEpg: Int = getColumnIndexOrThrow(_stmt, "hasEpg")
        val _columnIndexOfGen: Int = getColumnIndexOrThrow(_stmt, "gen")
        val _columnIndexOfEpgGen: Int = getColumnIndexOrThrow(_stmt, "epgGen")
        val _columnIndexOfChannelCount: Int = getColumnIndexOrThrow(_stmt, "channelCount")
        val _columnIndexOfProgrammeCount: Int = getColumnIndexOrThrow(_stmt, "programmeCount")
        val _columnIndexOfRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "refreshedAt")
        val _columnIndexOfEpgRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "epgRefreshedAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _result: MutableList<PlaylistEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PlaylistEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpHasEpg: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfHasEpg).toInt()
          _tmpHasEpg = _tmp != 0
          val _tmpGen: Int
          _tmpGen = _stmt.getLong(_columnIndexOfGen).toInt()
          val _tmpEpgGen: Int
          _tmpEpgGen = _stmt.getLong(_columnIndexOfEpgGen).toInt()
          val _tmpChannelCount: Int
          _tmpChannelCount = _stmt.getLong(_columnIndexOfChannelCount).toInt()
          val _tmpProgrammeCount: Int
          _tmpProgrammeCount = _stmt.getLong(_columnIndexOfProgrammeCount).toInt()
          val _tmpRefreshedAt: Long
          _tmpRefreshedAt = _stmt.getLong(_columnIndexOfRefreshedAt)
          val _tmpEpgRefreshedAt: Long
          _tmpEpgRefreshedAt = _stmt.getLong(_columnIndexOfEpgRefreshedAt)
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          _item = PlaylistEntity(_tmpId,_tmpName,_tmpKind,_tmpHasEpg,_tmpGen,_tmpEpgGen,_tmpChannelCount,_tmpProgrammeCount,_tmpRefreshedAt,_tmpEpgRefreshedAt,_tmpLastError,_tmpAddedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun playlistsBlocking(): List<PlaylistEntity> = performBlocking(__db, true, false)
      { _connection ->
    val _sql: String = "SELECT * FROM playlists ORDER BY addedAt"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
      val _columnIndexOfHasEpg: Int = getColumnIndexOrThrow(_stmt, "hasEpg")
      val _columnIndexOfGen: Int = getColumnIndexOrThrow(_stmt, "gen")
      val _columnIndexOfEpgGen: Int = getColumnIndexOrThrow(_stmt, "epgGen")
      val _columnIndexOfChannelCount: Int = getColumnIndexOrThrow(_stmt, "channelCount")
      val _columnIndexOfProgrammeCount: Int = getColumnIndexOrThrow(_stmt, "programmeCount")
      val _columnIndexOfRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "refreshedAt")
      val _columnIndexOfEpgRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "epgRefreshedAt")
      val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
      val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
      val _result: MutableList<PlaylistEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: PlaylistEntity
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpKind: String
        _tmpKind = _stmt.getText(_columnIndexOfKind)
        val _tmpHasEpg: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfHasEpg).toInt()
        _tmpHasEpg = _tmp != 0
        val _tmpGen: Int
        _tmpGen = _stmt.getLong(_columnIndexOfGen).toInt()
        val _tmpEpgGen: Int
        _tmpEpgGen = _stmt.getLong(_columnIndexOfEpgGen).toInt()
        val _tmpChannelCount: Int
        _tmpChannelCount = _stmt.getLong(_columnIndexOfChannelCount).toInt()
        val _tmpProgrammeCount: Int
        _tmpProgrammeCount = _stmt.getLong(_columnIndexOfProgrammeCount).toInt()
        val _tmpRefreshedAt: Long
        _tmpRefreshedAt = _stmt.getLong(_columnIndexOfRefreshedAt)
        val _tmpEpgRefreshedAt: Long
        _tmpEpgRefreshedAt = _stmt.getLong(_columnIndexOfEpgRefreshedAt)
        val _tmpLastError: String?
        if (_stmt.isNull(_columnIndexOfLastError)) {
          _tmpLastError = null
        } else {
          _tmpLastError = _stmt.getText(_columnIndexOfLastError)
        }
        val _tmpAddedAt: Long
        _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
        _item = PlaylistEntity(_tmpId,_tmpName,_tmpKind,_tmpHasEpg,_tmpGen,_tmpEpgGen,_tmpChannelCount,_tmpProgrammeCount,_tmpRefreshedAt,_tmpEpgRefreshedAt,_tmpLastError,_tmpAddedAt)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun playlistsNow(): List<PlaylistEntity> = performSuspending(__db, true,
      false) { _connection ->
    val _sql: String = "SELECT * FROM playlists ORDER BY addedAt"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
      val _columnIndexOfHasEpg: Int = getColumnIndexOrThrow(_stmt, "hasEpg")
      val _columnIndexOfGen: Int = getColumnIndexOrThrow(_stmt, "gen")
      val _columnIndexOfEpgGen: Int = getColumnIndexOrThrow(_stmt, "epgGen")
      val _columnIndexOfChannelCount: Int = getColumnIndexOrThrow(_stmt, "channelCount")
      val _columnIndexOfProgrammeCount: Int = getColumnIndexOrThrow(_stmt, "programmeCount")
      val _columnIndexOfRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "refreshedAt")
      val _columnIndexOfEpgRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "epgRefreshedAt")
      val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
      val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
      val _result: MutableList<PlaylistEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: PlaylistEntity
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpKind: String
        _tmpKind = _stmt.getText(_columnIndexOfKind)
        val _tmpHasEpg: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfHasEpg).toInt()
        _tmpHasEpg = _tmp != 0
        val _tmpGen: Int
        _tmpGen = _stmt.getLong(_columnIndexOfGen).toInt()
        val _tmpEpgGen: Int
        _tmpEpgGen = _stmt.getLong(_columnIndexOfEpgGen).toInt()
        val _tmpChannelCount: Int
        _tmpChannelCount = _stmt.getLong(_columnIndexOfChannelCount).toInt()
        val _tmpProgrammeCount: Int
        _tmpProgrammeCount = _stmt.getLong(_columnIndexOfProgrammeCount).toInt()
        val _tmpRefreshedAt: Long
        _tmpRefreshedAt = _stmt.getLong(_columnIndexOfRefreshedAt)
        val _tmpEpgRefreshedAt: Long
        _tmpEpgRefreshedAt = _stmt.getLong(_columnIndexOfEpgRefreshedAt)
        val _tmpLastError: String?
        if (_stmt.isNull(_columnIndexOfLastError)) {
          _tmpLastError = null
        } else {
          _tmpLastError = _stmt.getText(_columnIndexOfLastError)
        }
        val _tmpAddedAt: Long
        _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
        _item = PlaylistEntity(_tmpId,_tmpName,_tmpKind,_tmpHasEpg,_tmpGen,_tmpEpgGen,_tmpChannelCount,_tmpProgrammeCount,_tmpRefreshedAt,_tmpEpgRefreshedAt,_tmpLastError,_tmpAddedAt)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun programmes(
    playlistId: String,
    refs: List<String>,
    fromMs: Long,
    toMs: Long,
  ): List<ProgrammeEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT pr.* FROM programmes pr WHERE pr.playlistId = ?")
    _stringBuilder.appendLine()
    _stringBuilder.append("        AND pr.gen = (SELECT p.epgGen FROM playlists p WHERE p.id = ?)")
    _stringBuilder.appendLine()
    _stringBuilder.append("        AND pr.channelRef IN (")
    val _inputSize: Int = refs.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND pr.stopMs > ")
    _stringBuilder.append("?")
    _stringBuilder.append(" AND pr.startMs < ")
    _stringBuilder.append("?")
    _stringBuilder.append(" ORDER BY pr.startMs")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, playlistId)
        _argIndex = 2
        _stmt.bindText(_argIndex, playlistId)
        _argIndex = 3
        for (_item: String in refs) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _argIndex = 3 + _inputSize
        _stmt.bindLong(_argIndex, fromMs)
        _argIndex = 4 + _inputSize
        _stmt.bindLong(_argIndex, toMs)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_stmt, "playlistId")
        val _columnIndexOfGen: Int = getColumnIndexOrThrow(_stmt, "gen")
        val _columnIndexOfChannelRef: Int = getColumnIndexOrThrow(_stmt, "channelRef")
        val _columnIndexOfStartMs: Int = getColumnIndexOrThrow(_stmt, "startMs")
        val _columnIndexOfStopMs: Int = getColumnIndexOrThrow(_stmt, "stopMs")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSubTitle: Int = getColumnIndexOrThrow(_stmt, "subTitle")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfEpisode: Int = getColumnIndexOrThrow(_stmt, "episode")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _result: MutableList<ProgrammeEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: ProgrammeEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPlaylistId: String
          _tmpPlaylistId = _stmt.getText(_columnIndexOfPlaylistId)
          val _tmpGen: Int
          _tmpGen = _stmt.getLong(_columnIndexOfGen).toInt()
          val _tmpChannelRef: String
          _tmpChannelRef = _stmt.getText(_columnIndexOfChannelRef)
          val _tmpStartMs: Long
          _tmpStartMs = _stmt.getLong(_columnIndexOfStartMs)
          val _tmpStopMs: Long
          _tmpStopMs = _stmt.getLong(_columnIndexOfStopMs)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSubTitle: String?
          if (_stmt.isNull(_columnIndexOfSubTitle)) {
            _tmpSubTitle = null
          } else {
            _tmpSubTitle = _stmt.getText(_columnIndexOfSubTitle)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpEpisode: String?
          if (_stmt.isNull(_columnIndexOfEpisode)) {
            _tmpEpisode = null
          } else {
            _tmpEpisode = _stmt.getText(_columnIndexOfEpisode)
          }
          val _tmpRating: String?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmpRating = null
          } else {
            _tmpRating = _stmt.getText(_columnIndexOfRating)
          }
          val _tmpIcon: String?
          if (_stmt.isNull(_columnIndexOfIcon)) {
            _tmpIcon = null
          } else {
            _tmpIcon = _stmt.getText(_columnIndexOfIcon)
          }
          _item_1 = ProgrammeEntity(_tmpId,_tmpPlaylistId,_tmpGen,_tmpChannelRef,_tmpStartMs,_tmpStopMs,_tmpTitle,_tmpSubTitle,_tmpDescription,_tmpEpisode,_tmpRating,_tmpIcon)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun programmesBlocking(
    playlistId: String,
    refs: List<String>,
    fromMs: Long,
    toMs: Long,
  ): List<ProgrammeEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT pr.* FROM programmes pr WHERE pr.playlistId = ?")
    _stringBuilder.appendLine()
    _stringBuilder.append("        AND pr.gen = (SELECT p.epgGen FROM playlists p WHERE p.id = ?)")
    _stringBuilder.appendLine()
    _stringBuilder.append("        AND pr.channelRef IN (")
    val _inputSize: Int = refs.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND pr.stopMs > ")
    _stringBuilder.append("?")
    _stringBuilder.append(" AND pr.startMs < ")
    _stringBuilder.append("?")
    _stringBuilder.append(" ORDER BY pr.startMs")
    val _sql: String = _stringBuilder.toString()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, playlistId)
        _argIndex = 2
        _stmt.bindText(_argIndex, playlistId)
        _argIndex = 3
        for (_item: String in refs) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _argIndex = 3 + _inputSize
        _stmt.bindLong(_argIndex, fromMs)
        _argIndex = 4 + _inputSize
        _stmt.bindLong(_argIndex, toMs)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_stmt, "playlistId")
        val _columnIndexOfGen: Int = getColumnIndexOrThrow(_stmt, "gen")
        val _columnIndexOfChannelRef: Int = getColumnIndexOrThrow(_stmt, "channelRef")
        val _columnIndexOfStartMs: Int = getColumnIndexOrThrow(_stmt, "startMs")
        val _columnIndexOfStopMs: Int = getColumnIndexOrThrow(_stmt, "stopMs")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSubTitle: Int = getColumnIndexOrThrow(_stmt, "subTitle")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfEpisode: Int = getColumnIndexOrThrow(_stmt, "episode")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _result: MutableList<ProgrammeEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: ProgrammeEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPlaylistId: String
          _tmpPlaylistId = _stmt.getText(_columnIndexOfPlaylistId)
          val _tmpGen: Int
          _tmpGen = _stmt.getLong(_columnIndexOfGen).toInt()
          val _tmpChannelRef: String
          _tmpChannelRef = _stmt.getText(_columnIndexOfChannelRef)
          val _tmpStartMs: Long
          _tmpStartMs = _stmt.getLong(_columnIndexOfStartMs)
          val _tmpStopMs: Long
          _tmpStopMs = _stmt.getLong(_columnIndexOfStopMs)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSubTitle: String?
          if (_stmt.isNull(_columnIndexOfSubTitle)) {
            _tmpSubTitle = null
          } else {
            _tmpSubTitle = _stmt.getText(_columnIndexOfSubTitle)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpEpisode: String?
          if (_stmt.isNull(_columnIndexOfEpisode)) {
            _tmpEpisode = null
          } else {
            _tmpEpisode = _stmt.getText(_columnIndexOfEpisode)
          }
          val _tmpRating: String?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmpRating = null
          } else {
            _tmpRating = _stmt.getText(_columnIndexOfRating)
          }
          val _tmpIcon: String?
          if (_stmt.isNull(_columnIndexOfIcon)) {
            _tmpIcon = null
          } else {
            _tmpIcon = _stmt.getText(_columnIndexOfIcon)
          }
          _item_1 = ProgrammeEntity(_tmpId,_tmpPlaylistId,_tmpGen,_tmpChannelRef,_tmpStartMs,_tmpStopMs,_tmpTitle,_tmpSubTitle,_tmpDescription,_tmpEpisode,_tmpRating,_tmpIcon)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun pruneProgrammes(beforeMs: Long): Int = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM programmes WHERE stopMs < ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, beforeMs)
      _stmt.step()
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun upsertPlaylist(p: PlaylistEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __upsertAdapterOfPlaylistEntity.upsert(_connection, p)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
