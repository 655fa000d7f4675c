package com.norteren.doevstream.core.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class WatchHistoryDao_Impl(
  __db: RoomDatabase,
) : WatchHistoryDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfWatchHistoryEntity: EntityInsertAdapter<WatchHistoryEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfWatchHistoryEntity = object : EntityInsertAdapter<WatchHistoryEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `watch_history` (`id`,`type`,`title`,`posterUrl`,`backdropUrl`,`progressMs`,`durationMs`,`season`,`episode`,`streamUrl`,`infoHash`,`lastWatchedAt`,`profileId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: WatchHistoryEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.type)
        statement.bindText(3, entity.title)
        val _tmpPosterUrl: String? = entity.posterUrl
        if (_tmpPosterUrl == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPosterUrl)
        }
        val _tmpBackdropUrl: String? = entity.backdropUrl
        if (_tmpBackdropUrl == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpBackdropUrl)
        }
        statement.bindLong(6, entity.progressMs)
        statement.bindLong(7, entity.durationMs)
        statement.bindLong(8, entity.season.toLong())
        statement.bindLong(9, entity.episode.toLong())
        val _tmpStreamUrl: String? = entity.streamUrl
        if (_tmpStreamUrl == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpStreamUrl)
        }
        val _tmpInfoHash: String? = entity.infoHash
        if (_tmpInfoHash == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpInfoHash)
        }
        statement.bindLong(12, entity.lastWatchedAt)
        statement.bindText(13, entity.profileId)
      }
    }
  }

  public override fun getAll(profileId: String): Flow<List<WatchHistoryEntity>> {
    val _sql: String = "SELECT * FROM watch_history WHERE profileId = ? ORDER BY lastWatchedAt DESC"
    return createFlow(__db, false, arrayOf("watch_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        val _result: MutableList<WatchHistoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WatchHistoryEntity
          _item = __entityStatementConverter_WatchHistoryEntity(_stmt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getRecent(profileId: String, limit: Int): Flow<List<WatchHistoryEntity>> {
    val _sql: String = "SELECT * FROM watch_history WHERE profileId = ? ORDER BY lastWatchedAt DESC LIMIT ?"
    return createFlow(__db, false, arrayOf("watch_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        val _result: MutableList<WatchHistoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WatchHistoryEntity
          _item = __entityStatementConverter_WatchHistoryEntity(_stmt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(profileId: String, id: String): WatchHistoryEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM watch_history WHERE profileId = ? AND id = ? LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, profileId)
      _argIndex = 2
      _stmt.bindText(_argIndex, id)
      val _result: WatchHistoryEntity?
      if (_stmt.step()) {
        _result = __entityStatementConverter_WatchHistoryEntity(_stmt)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override fun getByIdFlow(profileId: String, id: String): Flow<WatchHistoryEntity?> {
    val _sql: String = "SELECT * FROM watch_history WHERE profileId = ? AND id = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("watch_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        val _result: WatchHistoryEntity?
        if (_stmt.step()) {
          _result = __entityStatementConverter_WatchHistoryEntity(_stmt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getLatestOfTitleFlow(profileId: String, id: String): Flow<WatchHistoryEntity?> {
    val _sql: String = "SELECT * FROM watch_history WHERE profileId = ? AND (id = ? OR id LIKE ? || ':%') ORDER BY lastWatchedAt DESC LIMIT 1"
    return createFlow(__db, false, arrayOf("watch_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
        val _result: WatchHistoryEntity?
        if (_stmt.step()) {
          _result = __entityStatementConverter_WatchHistoryEntity(_stmt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun insertAll(entries: List<WatchHistoryEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfWatchHistoryEntity.insert(_connection, entries)
  }

  public override suspend fun deleteByIds(profileId: String, ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM watch_history WHERE profileId = ? AND id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        _argIndex = 2
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun applyBatch(profileId: String, add: List<WatchHistoryEntity>, remove: List<String>): Unit = performInTransactionSuspending(__db) {
    super@WatchHistoryDao_Impl.applyBatch(profileId, add, remove)
  }

  public override suspend fun clearAll(profileId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM watch_history WHERE profileId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, profileId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __entityStatementConverter_WatchHistoryEntity(statement: SQLiteStatement): WatchHistoryEntity {
    val _entity: WatchHistoryEntity
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfType: Int = getColumnIndexOrThrow(statement, "type")
    val _columnIndexOfTitle: Int = getColumnIndexOrThrow(statement, "title")
    val _columnIndexOfPosterUrl: Int = getColumnIndexOrThrow(statement, "posterUrl")
    val _columnIndexOfBackdropUrl: Int = getColumnIndexOrThrow(statement, "backdropUrl")
    val _columnIndexOfProgressMs: Int = getColumnIndexOrThrow(statement, "progressMs")
    val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(statement, "durationMs")
    val _columnIndexOfSeason: Int = getColumnIndexOrThrow(statement, "season")
    val _columnIndexOfEpisode: Int = getColumnIndexOrThrow(statement, "episode")
    val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(statement, "streamUrl")
    val _columnIndexOfInfoHash: Int = getColumnIndexOrThrow(statement, "infoHash")
    val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(statement, "lastWatchedAt")
    val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(statement, "profileId")
    val _tmpId: String
    _tmpId = statement.getText(_columnIndexOfId)
    val _tmpType: String
    _tmpType = statement.getText(_columnIndexOfType)
    val _tmpTitle: String
    _tmpTitle = statement.getText(_columnIndexOfTitle)
    val _tmpPosterUrl: String?
    if (statement.isNull(_columnIndexOfPosterUrl)) {
      _tmpPosterUrl = null
    } else {
      _tmpPosterUrl = statement.getText(_columnIndexOfPosterUrl)
    }
    val _tmpBackdropUrl: String?
    if (statement.isNull(_columnIndexOfBackdropUrl)) {
      _tmpBackdropUrl = null
    } else {
      _tmpBackdropUrl = statement.getText(_columnIndexOfBackdropUrl)
    }
    val _tmpProgressMs: Long
    _tmpProgressMs = statement.getLong(_columnIndexOfProgressMs)
    val _tmpDurationMs: Long
    _tmpDurationMs = statement.getLong(_columnIndexOfDurationMs)
    val _tmpSeason: Int
    _tmpSeason = statement.getLong(_columnIndexOfSeason).toInt()
    val _tmpEpisode: Int
    _tmpEpisode = statement.getLong(_columnIndexOfEpisode).toInt()
    val _tmpStreamUrl: String?
    if (statement.isNull(_columnIndexOfStreamUrl)) {
      _tmpStreamUrl = null
    } else {
      _tmpStreamUrl = statement.getText(_columnIndexOfStreamUrl)
    }
    val _tmpInfoHash: String?
    if (statement.isNull(_columnIndexOfInfoHash)) {
      _tmpInfoHash = null
    } else {
      _tmpInfoHash = statement.getText(_columnIndexOfInfoHash)
    }
    val _tmpLastWatchedAt: Long
    _tmpLastWatchedAt = statement.getLong(_columnIndexOfLastWatchedAt)
    val _tmpProfileId: String
    _tmpProfileId = statement.getText(_columnIndexOfProfileId)
    _entity = WatchHistoryEntity(_tmpId,_tmpType,_tmpTitle,_tmpPosterUrl,_tmpBackdropUrl,_tmpProgressMs,_tmpDurationMs,_tmpSeason,_tmpEpisode,_tmpStreamUrl,_tmpInfoHash,_tmpLastWatchedAt,_tmpProfileId)
    return _entity
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
