/*
 * Exposes the repository's list call as a private extension that yields a Result of remote
 * profiles.
 */
package com.norteren.doevstream.tv.ui.profile

import com.norteren.doevstream.core.supabase.RemoteWatchProfile
import com.norteren.doevstream.core.supabase.WatchProfileRepository

private suspend fun WatchProfileRepository.loadProfilesResult(): Result<List<RemoteWatchProfile>> =
    list()
