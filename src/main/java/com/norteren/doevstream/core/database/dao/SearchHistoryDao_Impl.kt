package com.norteren.doevstream.core.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.norteren.doevstream.core.database.entity.SearchHistoryEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SearchHistoryDao_Impl(
  __db: RoomDatabase,
) : SearchHistoryDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSearchHistoryEntity: EntityInsertAdapter<SearchHistoryEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSearchHistoryEntity = object : EntityInsertAdapter<SearchHistoryEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `search_history` (`query`,`accountId`,`searchedAt`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SearchHistoryEntity) {
        statement.bindText(1, entity.query)
        statement.bindText(2, entity.accountId)
        statement.bindLong(3, entity.searchedAt)
      }
    }
  }

  public override suspend fun insert(entry: SearchHistoryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSearchHistoryEntity.insert(_connection, entry)
  }

  public override fun getRecent(accountId: String, limit: Int): Flow<List<SearchHistoryEntity>> {
    val _sql: String = "SELECT * FROM search_history WHERE accountId = ? ORDER BY searchedAt DESC LIMIT ?"
    return createFlow(__db, false, arrayOf("search_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        val _result: MutableList<SearchHistoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SearchHistoryEntity
          _item = __entityStatementConverter_SearchHistoryEntity(_stmt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteForAccount(accountId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM search_history WHERE accountId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, accountId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __entityStatementConverter_SearchHistoryEntity(statement: SQLiteStatement): SearchHistoryEntity {
    val _entity: SearchHistoryEntity
    val _columnIndexOfQuery: Int = getColumnIndexOrThrow(statement, "query")
    val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(statement, "accountId")
    val _columnIndexOfSearchedAt: Int = getColumnIndexOrThrow(statement, "searchedAt")
    val _tmpQuery: String
    _tmpQuery = statement.getText(_columnIndexOfQuery)
    val _tmpAccountId: String
    _tmpAccountId = statement.getText(_columnIndexOfAccountId)
    val _tmpSearchedAt: Long
    _tmpSearchedAt = statement.getLong(_columnIndexOfSearchedAt)
    _entity = SearchHistoryEntity(_tmpQuery,_tmpAccountId,_tmpSearchedAt)
    return _entity
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
