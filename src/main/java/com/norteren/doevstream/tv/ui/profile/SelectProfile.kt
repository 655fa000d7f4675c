/*
 * Records a chosen remote profile as active in app preferences, then runs the caller's callback.
 */
package com.norteren.doevstream.tv.ui.profile

import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.supabase.RemoteWatchProfile

internal suspend fun selectProfile(
    profile: RemoteWatchProfile,
    preferences: AppPreferences,
    onSelected: () -> Unit,
) {
    // A null id skips the save, but onSelected still runs.
    profile.id?.let { preferences.setActiveProfileId(it) }
    onSelected()
}
