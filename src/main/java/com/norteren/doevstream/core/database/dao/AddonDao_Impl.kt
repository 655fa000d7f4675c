package com.norteren.doevstream.core.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.norteren.doevstream.core.database.entity.AddonEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AddonDao_Impl(
  __db: RoomDatabase,
) : AddonDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfAddonEntity: EntityInsertAdapter<AddonEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfAddonEntity = object : EntityInsertAdapter<AddonEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `addons` (`id`,`name`,`description`,`logo`,`manifestUrl`,`manifestJson`,`isEnabled`,`sortOrder`,`installedAt`,`profileId`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AddonEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpDescription)
        }
        val _tmpLogo: String? = entity.logo
        if (_tmpLogo == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpLogo)
        }
        statement.bindText(5, entity.manifestUrl)
        statement.bindText(6, entity.manifestJson)
        statement.bindLong(7, entity.isEnabled.toLong())
        statement.bindLong(8, entity.sortOrder.toLong())
        statement.bindLong(9, entity.installedAt)
        statement.bindText(10, entity.profileId)
      }
    }
  }

  public override fun getAllAddons(profileId: String): Flow<List<AddonEntity>> {
    val _sql: String = "SELECT * FROM addons WHERE profileId = ? ORDER BY sortOrder ASC, installedAt ASC"
    return createFlow(__db, false, arrayOf("addons")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        val _result: MutableList<AddonEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AddonEntity
          _item = __entityStatementConverter_AddonEntity(_stmt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getEnabledAddons(profileId: String): Flow<List<AddonEntity>> {
    val _sql: String = "SELECT * FROM addons WHERE profileId = ? AND isEnabled = 1 ORDER BY sortOrder ASC, installedAt ASC"
    return createFlow(__db, false, arrayOf("addons")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        val _result: MutableList<AddonEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AddonEntity
          _item = __entityStatementConverter_AddonEntity(_stmt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAddonById(profileId: String, id: String): AddonEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM addons WHERE profileId = ? AND id = ? LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, profileId)
      _argIndex = 2
      _stmt.bindText(_argIndex, id)
      val _result: AddonEntity?
      if (_stmt.step()) {
        _result = __entityStatementConverter_AddonEntity(_stmt)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun insertAddon(addon: AddonEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAddonEntity.insert(_connection, addon)
  }

  public override suspend fun deleteAddonById(profileId: String, id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM addons WHERE profileId = ? AND id = ?"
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

  public override suspend fun setEnabled(profileId: String, id: String, enabled: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE addons SET isEnabled = ? WHERE profileId = ? AND id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, enabled.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, profileId)
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun updateSortOrder(profileId: String, id: String, order: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE addons SET sortOrder = ? WHERE profileId = ? AND id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, order.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, profileId)
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun swapSortOrder(profileId: String, idA: String, idB: String): Unit = performInTransactionSuspending(__db) {
    super@AddonDao_Impl.swapSortOrder(profileId, idA, idB)
  }

  public override suspend fun applyStates(profileId: String, updates: List<Triple<String, Int, Int>>): Unit = performInTransactionSuspending(__db) {
    super@AddonDao_Impl.applyStates(profileId, updates)
  }

  public override suspend fun count(profileId: String): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM addons WHERE profileId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, profileId)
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

  public override suspend fun clearAll(profileId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM addons WHERE profileId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, profileId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __entityStatementConverter_AddonEntity(statement: SQLiteStatement): AddonEntity {
    val _entity: AddonEntity
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(statement, "name")
    val _columnIndexOfDescription: Int = getColumnIndexOrThrow(statement, "description")
    val _columnIndexOfLogo: Int = getColumnIndexOrThrow(statement, "logo")
    val _columnIndexOfManifestUrl: Int = getColumnIndexOrThrow(statement, "manifestUrl")
    val _columnIndexOfManifestJson: Int = getColumnIndexOrThrow(statement, "manifestJson")
    val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(statement, "isEnabled")
    val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(statement, "sortOrder")
    val _columnIndexOfInstalledAt: Int = getColumnIndexOrThrow(statement, "installedAt")
    val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(statement, "profileId")
    val _tmpId: String
    _tmpId = statement.getText(_columnIndexOfId)
    val _tmpName: String
    _tmpName = statement.getText(_columnIndexOfName)
    val _tmpDescription: String?
    if (statement.isNull(_columnIndexOfDescription)) {
      _tmpDescription = null
    } else {
      _tmpDescription = statement.getText(_columnIndexOfDescription)
    }
    val _tmpLogo: String?
    if (statement.isNull(_columnIndexOfLogo)) {
      _tmpLogo = null
    } else {
      _tmpLogo = statement.getText(_columnIndexOfLogo)
    }
    val _tmpManifestUrl: String
    _tmpManifestUrl = statement.getText(_columnIndexOfManifestUrl)
    val _tmpManifestJson: String
    _tmpManifestJson = statement.getText(_columnIndexOfManifestJson)
    val _tmpIsEnabled: Int
    _tmpIsEnabled = statement.getLong(_columnIndexOfIsEnabled).toInt()
    val _tmpSortOrder: Int
    _tmpSortOrder = statement.getLong(_columnIndexOfSortOrder).toInt()
    val _tmpInstalledAt: Long
    _tmpInstalledAt = statement.getLong(_columnIndexOfInstalledAt)
    val _tmpProfileId: String
    _tmpProfileId = statement.getText(_columnIndexOfProfileId)
    _entity = AddonEntity(_tmpId,_tmpName,_tmpDescription,_tmpLogo,_tmpManifestUrl,_tmpManifestJson,_tmpIsEnabled,_tmpSortOrder,_tmpInstalledAt,_tmpProfileId)
    return _entity
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
