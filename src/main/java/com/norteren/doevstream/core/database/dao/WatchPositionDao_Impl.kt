package com.norteren.doevstream.core.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.norteren.doevstream.core.database.entity.WatchPositionEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class WatchPositionDao_Impl(
  __db: RoomDatabase,
) : WatchPositionDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfWatchPositionEntity: EntityInsertAdapter<WatchPositionEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfWatchPositionEntity = object : EntityInsertAdapter<WatchPositionEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `watch_positions` (`contentId`,`positionMs`,`durationMs`,`updatedAt`,`profileId`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: WatchPositionEntity) {
        statement.bindText(1, entity.contentId)
        statement.bindLong(2, entity.positionMs)
        statement.bindLong(3, entity.durationMs)
        statement.bindLong(4, entity.updatedAt)
        statement.bindText(5, entity.profileId)
      }
    }
  }

  public override suspend fun get(profileId: String, contentId: String): WatchPositionEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM watch_positions WHERE profileId = ? AND contentId = ? LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, profileId)
      _argIndex = 2
      _stmt.bindText(_argIndex, contentId)
      val _result: WatchPositionEntity?
      if (_stmt.step()) {
        _result = __entityStatementConverter_WatchPositionEntity(_stmt)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun upsert(position: WatchPositionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfWatchPositionEntity.insert(_connection, position)
  }

  public override suspend fun delete(profileId: String, contentId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM watch_positions WHERE profileId = ? AND contentId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, profileId)
      _argIndex = 2
      _stmt.bindText(_argIndex, contentId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun clearAll(profileId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM watch_positions WHERE profileId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, profileId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __entityStatementConverter_WatchPositionEntity(statement: SQLiteStatement): WatchPositionEntity {
    val _entity: WatchPositionEntity
    val _columnIndexOfContentId: Int = getColumnIndexOrThrow(statement, "contentId")
    val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(statement, "positionMs")
    val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(statement, "durationMs")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(statement, "updatedAt")
    val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(statement, "profileId")
    val _tmpContentId: String
    _tmpContentId = statement.getText(_columnIndexOfContentId)
    val _tmpPositionMs: Long
    _tmpPositionMs = statement.getLong(_columnIndexOfPositionMs)
    val _tmpDurationMs: Long
    _tmpDurationMs = statement.getLong(_columnIndexOfDurationMs)
    val _tmpUpdatedAt: Long
    _tmpUpdatedAt = statement.getLong(_columnIndexOfUpdatedAt)
    val _tmpProfileId: String
    _tmpProfileId = statement.getText(_columnIndexOfProfileId)
    _entity = WatchPositionEntity(_tmpContentId,_tmpPositionMs,_tmpDurationMs,_tmpUpdatedAt,_tmpProfileId)
    return _entity
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
