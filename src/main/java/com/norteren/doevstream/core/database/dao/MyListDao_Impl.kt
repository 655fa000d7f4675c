package com.norteren.doevstream.core.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.norteren.doevstream.core.database.entity.MyListEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class MyListDao_Impl(
  __db: RoomDatabase,
) : MyListDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfMyListEntity: EntityInsertAdapter<MyListEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfMyListEntity = object : EntityInsertAdapter<MyListEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `my_list` (`id`,`type`,`name`,`poster`,`background`,`genres`,`year`,`addedAt`,`profileId`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MyListEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.type)
        statement.bindText(3, entity.name)
        val _tmpPoster: String? = entity.poster
        if (_tmpPoster == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPoster)
        }
        val _tmpBackground: String? = entity.background
        if (_tmpBackground == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpBackground)
        }
        val _tmpGenres: String? = entity.genres
        if (_tmpGenres == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpGenres)
        }
        val _tmpYear: Int? = entity.year
        if (_tmpYear == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpYear.toLong())
        }
        statement.bindLong(8, entity.addedAt)
        statement.bindText(9, entity.profileId)
      }
    }
  }

  public override fun getAll(profileId: String): Flow<List<MyListEntity>> {
    val _sql: String = "SELECT * FROM my_list WHERE profileId = ? ORDER BY addedAt DESC"
    return createFlow(__db, false, arrayOf("my_list")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        val _result: MutableList<MyListEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MyListEntity
          _item = __entityStatementConverter_MyListEntity(_stmt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(profileId: String, id: String): MyListEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM my_list WHERE profileId = ? AND id = ? LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, profileId)
      _argIndex = 2
      _stmt.bindText(_argIndex, id)
      val _result: MyListEntity?
      if (_stmt.step()) {
        _result = __entityStatementConverter_MyListEntity(_stmt)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun insert(item: MyListEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMyListEntity.insert(_connection, item)
  }

  public override suspend fun delete(profileId: String, id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM my_list WHERE profileId = ? AND id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, profileId)
      _argIndex = 2
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun clearAll(profileId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM my_list WHERE profileId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, profileId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __entityStatementConverter_MyListEntity(statement: SQLiteStatement): MyListEntity {
    val _entity: MyListEntity
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfType: Int = getColumnIndexOrThrow(statement, "type")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(statement, "name")
    val _columnIndexOfPoster: Int = getColumnIndexOrThrow(statement, "poster")
    val _columnIndexOfBackground: Int = getColumnIndexOrThrow(statement, "background")
    val _columnIndexOfGenres: Int = getColumnIndexOrThrow(statement, "genres")
    val _columnIndexOfYear: Int = getColumnIndexOrThrow(statement, "year")
    val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(statement, "addedAt")
    val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(statement, "profileId")
    val _tmpId: String
    _tmpId = statement.getText(_columnIndexOfId)
    val _tmpType: String
    _tmpType = statement.getText(_columnIndexOfType)
    val _tmpName: String
    _tmpName = statement.getText(_columnIndexOfName)
    val _tmpPoster: String?
    if (statement.isNull(_columnIndexOfPoster)) {
      _tmpPoster = null
    } else {
      _tmpPoster = statement.getText(_columnIndexOfPoster)
    }
    val _tmpBackground: String?
    if (statement.isNull(_columnIndexOfBackground)) {
      _tmpBackground = null
    } else {
      _tmpBackground = statement.getText(_columnIndexOfBackground)
    }
    val _tmpGenres: String?
    if (statement.isNull(_columnIndexOfGenres)) {
      _tmpGenres = null
    } else {
      _tmpGenres = statement.getText(_columnIndexOfGenres)
    }
    val _tmpYear: Int?
    if (statement.isNull(_columnIndexOfYear)) {
      _tmpYear = null
    } else {
      _tmpYear = statement.getLong(_columnIndexOfYear).toInt()
    }
    val _tmpAddedAt: Long
    _tmpAddedAt = statement.getLong(_columnIndexOfAddedAt)
    val _tmpProfileId: String
    _tmpProfileId = statement.getText(_columnIndexOfProfileId)
    _entity = MyListEntity(_tmpId,_tmpType,_tmpName,_tmpPoster,_tmpBackground,_tmpGenres,_tmpYear,_tmpAddedAt,_tmpProfileId)
    return _entity
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
