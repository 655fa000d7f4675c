package com.norteren.doevstream.core.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.norteren.doevstream.core.database.entity.CatalogCacheEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CatalogCacheDao_Impl(
  __db: RoomDatabase,
) : CatalogCacheDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCatalogCacheEntity: EntityInsertAdapter<CatalogCacheEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfCatalogCacheEntity = object : EntityInsertAdapter<CatalogCacheEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `catalog_cache` (`key`,`json`,`cachedAt`,`expiresAt`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CatalogCacheEntity) {
        statement.bindText(1, entity.key)
        statement.bindText(2, entity.json)
        statement.bindLong(3, entity.cachedAt)
        statement.bindLong(4, entity.expiresAt)
      }
    }
  }

  public override suspend fun getValid(key: String, now: Long): CatalogCacheEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM catalog_cache WHERE `key` = ? AND expiresAt > ? LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, key)
      _argIndex = 2
      _stmt.bindLong(_argIndex, now)
      val _result: CatalogCacheEntity?
      if (_stmt.step()) {
        _result = __entityStatementConverter_CatalogCacheEntity(_stmt)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun getAny(key: String): CatalogCacheEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM catalog_cache WHERE `key` = ? LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, key)
      val _result: CatalogCacheEntity?
      if (_stmt.step()) {
        _result = __entityStatementConverter_CatalogCacheEntity(_stmt)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun insert(entry: CatalogCacheEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCatalogCacheEntity.insert(_connection, entry)
  }

  public override suspend fun clearExpired(now: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM catalog_cache WHERE expiresAt <= ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, now)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __entityStatementConverter_CatalogCacheEntity(statement: SQLiteStatement): CatalogCacheEntity {
    val _entity: CatalogCacheEntity
    val _columnIndexOfKey: Int = getColumnIndexOrThrow(statement, "key")
    val _columnIndexOfJson: Int = getColumnIndexOrThrow(statement, "json")
    val _columnIndexOfCachedAt: Int = getColumnIndexOrThrow(statement, "cachedAt")
    val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(statement, "expiresAt")
    val _tmpKey: String
    _tmpKey = statement.getText(_columnIndexOfKey)
    val _tmpJson: String
    _tmpJson = statement.getText(_columnIndexOfJson)
    val _tmpCachedAt: Long
    _tmpCachedAt = statement.getLong(_columnIndexOfCachedAt)
    val _tmpExpiresAt: Long
    _tmpExpiresAt = statement.getLong(_columnIndexOfExpiresAt)
    _entity = CatalogCacheEntity(_tmpKey,_tmpJson,_tmpCachedAt,_tmpExpiresAt)
    return _entity
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
