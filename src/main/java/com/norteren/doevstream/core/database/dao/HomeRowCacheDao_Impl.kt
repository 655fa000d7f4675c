package com.norteren.doevstream.core.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.norteren.doevstream.core.database.entity.HomeRowCacheEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class HomeRowCacheDao_Impl(
  __db: RoomDatabase,
) : HomeRowCacheDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfHomeRowCacheEntity: EntityInsertAdapter<HomeRowCacheEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfHomeRowCacheEntity = object : EntityInsertAdapter<HomeRowCacheEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `home_row_cache` (`key`,`itemsJson`,`savedAt`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: HomeRowCacheEntity) {
        statement.bindText(1, entity.key)
        statement.bindText(2, entity.itemsJson)
        statement.bindLong(3, entity.savedAt)
      }
    }
  }

  public override suspend fun getRow(key: String): HomeRowCacheEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM home_row_cache WHERE `key` = ? LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, key)
      val _result: HomeRowCacheEntity?
      if (_stmt.step()) {
        _result = __entityStatementConverter_HomeRowCacheEntity(_stmt)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun saveRow(row: HomeRowCacheEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfHomeRowCacheEntity.insert(_connection, row)
  }

  private fun __entityStatementConverter_HomeRowCacheEntity(statement: SQLiteStatement): HomeRowCacheEntity {
    val _entity: HomeRowCacheEntity
    val _columnIndexOfKey: Int = getColumnIndexOrThrow(statement, "key")
    val _columnIndexOfItemsJson: Int = getColumnIndexOrThrow(statement, "itemsJson")
    val _columnIndexOfSavedAt: Int = getColumnIndexOrThrow(statement, "savedAt")
    val _tmpKey: String
    _tmpKey = statement.getText(_columnIndexOfKey)
    val _tmpItemsJson: String
    _tmpItemsJson = statement.getText(_columnIndexOfItemsJson)
    val _tmpSavedAt: Long
    _tmpSavedAt = statement.getLong(_columnIndexOfSavedAt)
    _entity = HomeRowCacheEntity(_tmpKey,_tmpItemsJson,_tmpSavedAt)
    return _entity
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
