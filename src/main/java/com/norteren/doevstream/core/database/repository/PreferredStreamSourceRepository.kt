/*
 * Reads and writes the stream source the current profile chose for each title, through a DAO keyed
 * by profile id and title id. The profile is looked up first on every get and set; with none, get
 * returns null and set writes nothing.
 */
package com.norteren.doevstream.core.database.repository

import com.norteren.doevstream.core.database.dao.PreferredStreamSourceDao
import com.norteren.doevstream.core.database.entity.PreferredStreamSourceEntity
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider

/**
 * The stream source the current profile last picked per title.
 */
class PreferredStreamSourceRepository(
    private val dao: PreferredStreamSourceDao,
    private val currentProfile: CurrentProfileProvider,
) {
    suspend fun get(titleId: String): String? {
        val profileId = currentProfile.currentId() ?: return null
        return dao.get(profileId, titleId)?.source
    }

    suspend fun set(titleId: String, source: String) {
        val profileId = currentProfile.currentId() ?: return
        dao.upsert(PreferredStreamSourceEntity(titleId, source, profileId = profileId))
    }

    /**
     * Takes an explicit profile id instead of the current one, so it can clear a profile that is
     * not active.
     */
    suspend fun clearAllForProfile(profileId: String) {
        dao.clearAll(profileId)
    }
}
