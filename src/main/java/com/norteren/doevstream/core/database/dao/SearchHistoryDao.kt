/*
 * Room store of search queries per account. insert records an entry. getRecent emits the newest
 * entries, up to limit, again whenever search_history changes. deleteForAccount removes them all.
 */
package com.norteren.doevstream.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.norteren.doevstream.core.database.entity.SearchHistoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SearchHistoryDao {
    /**
     * A new entry that conflicts with a stored one replaces it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: SearchHistoryEntity)

    /** Newest first. */
    @Query("SELECT * FROM search_history WHERE accountId = :accountId ORDER BY searchedAt DESC LIMIT :limit")
    fun getRecent(accountId: String, limit: Int): Flow<List<SearchHistoryEntity>>

    /** Forgets every search of the account, as on sign-out or account deletion. */
    @Query("DELETE FROM search_history WHERE accountId = :accountId")
    suspend fun deleteForAccount(accountId: String)
}
