package com.norteren.doevstream.tv.ui.home

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.norteren.doevstream.core.supabase.RemoteWatchProfile
import kotlinx.coroutines.flow.first

/**
 * latestActiveProfile null olmayan bir değer alana kadar bekler ve o profili döndürür.
 */
internal suspend fun awaitLatestActiveProfile(latestActiveProfile: State<RemoteWatchProfile?>): RemoteWatchProfile? =
    snapshotFlow { latestActiveProfile.value }.first { it != null }
