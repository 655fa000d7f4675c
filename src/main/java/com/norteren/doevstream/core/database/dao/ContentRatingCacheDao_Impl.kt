package com.norteren.doevstream.core.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.norteren.doevstream.core.database.entity.ContentRatingCacheEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ContentRatingCacheDao_Impl(
  __db: RoomDatabase,
) : ContentRatingCacheDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfContentRatingCacheEntity: EntityInsertAdapter<ContentRatingCacheEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfContentRatingCacheEntity = object : EntityInsertAdapter<ContentRatingCacheEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `content_rating_cache` (`imdbId`,`tmdbId`,`mediaType`,`cert`,`cachedAt`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ContentRatingCacheEntity) {
        statement.bindText(1, entity.imdbId)
        val _tmpTmdbId: Int? = entity.tmdbId
        if (_tmpTmdbId == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpTmdbId.toLong())
        }
        val _tmpMediaType: String? = entity.mediaType
        if (_tmpMediaType == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpMediaType)
        }
        statement.bindText(4, entity.cert)
        statement.bindLong(5, entity.cachedAt)
      }
    }
  }

  public override suspend fun getAll(): List<ContentRatingCacheEntity> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM content_rating_cache"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _result: MutableList<ContentRatingCacheEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: ContentRatingCacheEntity
        _item = __entityStatementConverter_ContentRatingCacheEntity(_stmt)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun insert(entry: ContentRatingCacheEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfContentRatingCacheEntity.insert(_connection, entry)
  }

  private fun __entityStatementConverter_ContentRatingCacheEntity(statement: SQLiteStatement): ContentRatingCacheEntity {
    val _entity: ContentRatingCacheEntity
    val _columnIndexOfImdbId: Int = getColumnIndexOrThrow(statement, "imdbId")
    val _columnIndexOfTmdbId: Int = getColumnIndexOrThrow(statement, "tmdbId")
    val _columnIndexOfMediaType: Int = getColumnIndexOrThrow(statement, "mediaType")
    val _columnIndexOfCert: Int = getColumnIndexOrThrow(statement, "cert")
    val _columnIndexOfCachedAt: Int = getColumnIndexOrThrow(statement, "cachedAt")
    val _tmpImdbId: String
    _tmpImdbId = statement.getText(_columnIndexOfImdbId)
    val _tmpTmdbId: Int?
    if (statement.isNull(_columnIndexOfTmdbId)) {
      _tmpTmdbId = null
    } else {
      _tmpTmdbId = statement.getLong(_columnIndexOfTmdbId).toInt()
    }
    val _tmpMediaType: String?
    if (statement.isNull(_columnIndexOfMediaType)) {
      _tmpMediaType = null
    } else {
      _tmpMediaType = statement.getText(_columnIndexOfMediaType)
    }
    val _tmpCert: String
    _tmpCert = statement.getText(_columnIndexOfCert)
    val _tmpCachedAt: Long
    _tmpCachedAt = statement.getLong(_columnIndexOfCachedAt)
    _entity = ContentRatingCacheEntity(_tmpImdbId,_tmpTmdbId,_tmpMediaType,_tmpCert,_tmpCachedAt)
    return _entity
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
