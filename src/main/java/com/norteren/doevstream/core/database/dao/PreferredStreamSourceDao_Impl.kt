package com.norteren.doevstream.core.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.norteren.doevstream.core.database.entity.PreferredStreamSourceEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class PreferredStreamSourceDao_Impl(
  __db: RoomDatabase,
) : PreferredStreamSourceDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPreferredStreamSourceEntity: EntityInsertAdapter<PreferredStreamSourceEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPreferredStreamSourceEntity = object : EntityInsertAdapter<PreferredStreamSourceEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `preferred_stream_sources` (`titleId`,`source`,`updatedAt`,`profileId`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PreferredStreamSourceEntity) {
        statement.bindText(1, entity.titleId)
        statement.bindText(2, entity.source)
        statement.bindLong(3, entity.updatedAt)
        statement.bindText(4, entity.profileId)
      }
    }
  }

  public override suspend fun get(profileId: String, titleId: String): PreferredStreamSourceEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM preferred_stream_sources WHERE profileId = ? AND titleId = ? LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, profileId)
      _argIndex = 2
      _stmt.bindText(_argIndex, titleId)
      val _result: PreferredStreamSourceEntity?
      if (_stmt.step()) {
        _result = __entityStatementConverter_PreferredStreamSourceEntity(_stmt)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun upsert(source: PreferredStreamSourceEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPreferredStreamSourceEntity.insert(_connection, source)
  }

  public override suspend fun clearAll(profileId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM preferred_stream_sources WHERE profileId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, profileId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __entityStatementConverter_PreferredStreamSourceEntity(statement: SQLiteStatement): PreferredStreamSourceEntity {
    val _entity: PreferredStreamSourceEntity
    val _columnIndexOfTitleId: Int = getColumnIndexOrThrow(statement, "titleId")
    val _columnIndexOfSource: Int = getColumnIndexOrThrow(statement, "source")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(statement, "updatedAt")
    val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(statement, "profileId")
    val _tmpTitleId: String
    _tmpTitleId = statement.getText(_columnIndexOfTitleId)
    val _tmpSource: String
    _tmpSource = statement.getText(_columnIndexOfSource)
    val _tmpUpdatedAt: Long
    _tmpUpdatedAt = statement.getLong(_columnIndexOfUpdatedAt)
    val _tmpProfileId: String
    _tmpProfileId = statement.getText(_columnIndexOfProfileId)
    _entity = PreferredStreamSourceEntity(_tmpTitleId,_tmpSource,_tmpUpdatedAt,_tmpProfileId)
    return _entity
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
