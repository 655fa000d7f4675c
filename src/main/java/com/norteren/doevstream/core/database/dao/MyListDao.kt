/*
 * Room queries for a saved list kept per profile. Every query filters by profileId. getAll emits a
 * fresh newest-first list whenever my_list changes, and insert replaces any row it conflicts with.
 */
package com.norteren.doevstream.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.norteren.doevstream.core.database.entity.MyListEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MyListDao {
    /** Newest first. */
    @Query("SELECT * FROM my_list WHERE profileId = :profileId ORDER BY addedAt DESC")
    fun getAll(profileId: String): Flow<List<MyListEntity>>

    /**
     * Returns null when the profile has no row with that id.
     */
    @Query("SELECT * FROM my_list WHERE profileId = :profileId AND id = :id LIMIT 1")
    suspend fun getById(profileId: String, id: String): MyListEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: MyListEntity)

    @Query("DELETE FROM my_list WHERE profileId = :profileId AND id = :id")
    suspend fun delete(profileId: String, id: String)

    /**
     * Removes only this profile's rows and leaves other profiles untouched.
     */
    @Query("DELETE FROM my_list WHERE profileId = :profileId")
    suspend fun clearAll(profileId: String)
}
