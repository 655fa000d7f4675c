/*
 * Room DAO for the add-ons installed under each profile. The list queries return Flows that emit
 * again whenever the addons table changes, while single lookups and writes are suspend calls. The
 * two transactional helpers build on the single-row updates, so a reorder or bulk change is
 * committed whole. An insert whose key clashes with a stored row replaces that row.
 */
package com.norteren.doevstream.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.norteren.doevstream.core.database.entity.AddonEntity
import kotlinx.coroutines.flow.Flow

/**
 * Every query names the profile, so one profile never sees or changes another's add-ons.
 */
@Dao
interface AddonDao {
    /**
     * When two rows share a sortOrder, the older install comes first; for example, two rows at
     * sortOrder 0 installed at 100 and 200 list in that order.
     */
    @Query("SELECT * FROM addons WHERE profileId = :profileId ORDER BY sortOrder ASC, installedAt ASC")
    fun getAllAddons(profileId: String): Flow<List<AddonEntity>>

    /**
     * Only an isEnabled of exactly 1 passes this filter; any other stored value keeps the row out.
     */
    @Query("SELECT * FROM addons WHERE profileId = :profileId AND isEnabled = 1 ORDER BY sortOrder ASC, installedAt ASC")
    fun getEnabledAddons(profileId: String): Flow<List<AddonEntity>>

    /**
     * Returns null when the id exists only under another profile.
     */
    @Query("SELECT * FROM addons WHERE profileId = :profileId AND id = :id LIMIT 1")
    suspend fun getAddonById(profileId: String, id: String): AddonEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAddon(addon: AddonEntity)

    /**
     * Deleting an id that is not stored changes nothing and raises no error.
     */
    @Query("DELETE FROM addons WHERE profileId = :profileId AND id = :id")
    suspend fun deleteAddonById(profileId: String, id: String)

    @Query("UPDATE addons SET isEnabled = :enabled WHERE profileId = :profileId AND id = :id")
    suspend fun setEnabled(profileId: String, id: String, enabled: Int)

    /**
     * Other rows are not renumbered, so two rows can end up sharing a sortOrder; installedAt then
     * decides their order.
     */
    @Query("UPDATE addons SET sortOrder = :order WHERE profileId = :profileId AND id = :id")
    suspend fun updateSortOrder(profileId: String, id: String, order: Int)

    /**
     * Exchanges the two rows' sortOrder in one transaction. Nothing changes when either id is
     * missing from the profile.
     */
    @Transaction
    suspend fun swapSortOrder(profileId: String, idA: String, idB: String) {
        // Both rows are read before either write, so the second update still sees b's old value;
        // for example, A=2 and B=5 become A=5 and B=2.
        val a = getAddonById(profileId, idA) ?: return
        val b = getAddonById(profileId, idB) ?: return
        updateSortOrder(profileId, a.id, b.sortOrder)
        updateSortOrder(profileId, b.id, a.sortOrder)
    }

    /**
     * Writes (id, enabled, sortOrder) for each row in one transaction.
     */
    @Transaction
    suspend fun applyStates(profileId: String, updates: List<Triple<String, Int, Int>>) {
        // Triples are applied in list order, so a later triple for the same id overwrites an
        // earlier one; ids missing from the profile match no row and are skipped.
        for ((id, enabled, order) in updates) {
            setEnabled(profileId, id, enabled)
            updateSortOrder(profileId, id, order)
        }
    }

    @Query("SELECT COUNT(*) FROM addons WHERE profileId = :profileId")
    suspend fun count(profileId: String): Int

    /**
     * Removes only this profile's rows.
     */
    @Query("DELETE FROM addons WHERE profileId = :profileId")
    suspend fun clearAll(profileId: String)
}
