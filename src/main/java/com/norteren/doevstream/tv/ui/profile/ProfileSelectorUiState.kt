package com.norteren.doevstream.tv.ui.profile

import com.norteren.doevstream.core.network.model.TmdbPerson
import com.norteren.doevstream.core.supabase.RemoteWatchProfile

/**
 * The account's watch profiles as the selector shows them, the people offered as avatars, and the
 * rotating backdrop ([backdrops], shown at [backdropIndex]).
 */
data class ProfileSelectorUiState(
    val profiles: List<RemoteWatchProfile> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val avatars: List<TmdbPerson> = emptyList(),
    val backdrops: List<String> = emptyList(),
    val backdropIndex: Int = 0,
)
