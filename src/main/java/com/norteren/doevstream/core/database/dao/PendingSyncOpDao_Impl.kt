package com.norteren.doevstream.core.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.norteren.doevstream.core.database.entity.PendingSyncOpEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class PendingSyncOpDao_Impl(
  __db: RoomDatabase,
) : PendingSyncOpDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPendingSyncOpEntity: EntityInsertAdapter<PendingSyncOpEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPendingSyncOpEntity = object : EntityInsertAdapter<PendingSyncOpEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `pending_sync_ops` (`id`,`kind`,`payload`,`createdAt`,`attempts`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PendingSyncOpEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.kind)
        statement.bindText(3, entity.payload)
        statement.bindLong(4, entity.createdAt)
        statement.bindLong(5, entity.attempts.toLong())
      }
    }
  }

  public override suspend fun insert(op: PendingSyncOpEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfPendingSyncOpEntity.insertAndReturnId(_connection, op)
    _result
  }

  public override suspend fun getAll(): List<PendingSyncOpEntity> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM pending_sync_ops ORDER BY id ASC"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _result: MutableList<PendingSyncOpEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: PendingSyncOpEntity
        _item = __entityStatementConverter_PendingSyncOpEntity(_stmt)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteById(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM pending_sync_ops WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun incrementAttempts(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE pending_sync_ops SET attempts = attempts + 1 WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __entityStatementConverter_PendingSyncOpEntity(statement: SQLiteStatement): PendingSyncOpEntity {
    val _entity: PendingSyncOpEntity
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfKind: Int = getColumnIndexOrThrow(statement, "kind")
    val _columnIndexOfPayload: Int = getColumnIndexOrThrow(statement, "payload")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(statement, "createdAt")
    val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(statement, "attempts")
    val _tmpId: Long
    _tmpId = statement.getLong(_columnIndexOfId)
    val _tmpKind: String
    _tmpKind = statement.getText(_columnIndexOfKind)
    val _tmpPayload: String
    _tmpPayload = statement.getText(_columnIndexOfPayload)
    val _tmpCreatedAt: Long
    _tmpCreatedAt = statement.getLong(_columnIndexOfCreatedAt)
    val _tmpAttempts: Int
    _tmpAttempts = statement.getLong(_columnIndexOfAttempts).toInt()
    _entity = PendingSyncOpEntity(_tmpId,_tmpKind,_tmpPayload,_tmpCreatedAt,_tmpAttempts)
    return _entity
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
