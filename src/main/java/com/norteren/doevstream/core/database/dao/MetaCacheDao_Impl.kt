package com.norteren.doevstream.core.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.norteren.doevstream.core.database.entity.MetaCacheEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class MetaCacheDao_Impl(
  __db: RoomDatabase,
) : MetaCacheDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfMetaCacheEntity: EntityInsertAdapter<MetaCacheEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfMetaCacheEntity = object : EntityInsertAdapter<MetaCacheEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `meta_cache` (`key`,`type`,`json`,`cachedAt`,`expiresAt`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MetaCacheEntity) {
        statement.bindText(1, entity.key)
        statement.bindText(2, entity.type)
        statement.bindText(3, entity.json)
        statement.bindLong(4, entity.cachedAt)
        statement.bindLong(5, entity.expiresAt)
      }
    }
  }

  public override suspend fun getValid(key: String, now: Long): MetaCacheEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM meta_cache WHERE `key` = ? AND expiresAt > ? LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, key)
      _argIndex = 2
      _stmt.bindLong(_argIndex, now)
      val _result: MetaCacheEntity?
      if (_stmt.step()) {
        _result = __entityStatementConverter_MetaCacheEntity(_stmt)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun getAnyMeta(key: String): MetaCacheEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM meta_cache WHERE `key` = ? LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, key)
      val _result: MetaCacheEntity?
      if (_stmt.step()) {
        _result = __entityStatementConverter_MetaCacheEntity(_stmt)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun insert(entry: MetaCacheEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMetaCacheEntity.insert(_connection, entry)
  }

  private fun __entityStatementConverter_MetaCacheEntity(statement: SQLiteStatement): MetaCacheEntity {
    val _entity: MetaCacheEntity
    val _columnIndexOfKey: Int = getColumnIndexOrThrow(statement, "key")
    val _columnIndexOfType: Int = getColumnIndexOrThrow(statement, "type")
    val _columnIndexOfJson: Int = getColumnIndexOrThrow(statement, "json")
    val _columnIndexOfCachedAt: Int = getColumnIndexOrThrow(statement, "cachedAt")
    val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(statement, "expiresAt")
    val _tmpKey: String
    _tmpKey = statement.getText(_columnIndexOfKey)
    val _tmpType: String
    _tmpType = statement.getText(_columnIndexOfType)
    val _tmpJson: String
    _tmpJson = statement.getText(_columnIndexOfJson)
    val _tmpCachedAt: Long
    _tmpCachedAt = statement.getLong(_columnIndexOfCachedAt)
    val _tmpExpiresAt: Long
    _tmpExpiresAt = statement.getLong(_columnIndexOfExpiresAt)
    _entity = MetaCacheEntity(_tmpKey,_tmpType,_tmpJson,_tmpCachedAt,_tmpExpiresAt)
    return _entity
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
