package com.norteren.doevstream.core.database.profile

import com.norteren.doevstream.core.database.dao.AddonDao
import com.norteren.doevstream.core.database.entity.AddonEntity
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

/**
 * The enabled add-ons of the current profile, in the profile's order, for the screens that fetch
 * streams and subtitles. No profile means no add-ons.
 */
class ProfileScopedAddons(
    private val dao: AddonDao,
    private val currentProfile: CurrentProfileProvider,
) {
    /** Follows profile switches and add-on changes. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun enabledFlow(): Flow<List<AddonEntity>> =
        currentProfile.flow().flatMapLatest { id ->
            if (id == null) flowOf(emptyList()) else dao.getEnabledAddons(id)
        }

    /** One snapshot of enabledFlow. */
    suspend fun enabledForCurrentProfile(): List<AddonEntity> = enabledFlow().first()
}
