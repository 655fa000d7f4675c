package com.norteren.doevstream.feature.settings

import com.norteren.doevstream.core.supabase.RemoteWatchProfile

/**
 * A missing profile also falls back, e.g. a blank code with global "de" gives "de".
 */
private fun resolveProfileLanguage(
    globalLanguage: String,
    activeProfileId: String?,
    profiles: List<RemoteWatchProfile>,
): String {
    // The active profile's own non-blank language wins over the global one.
    return profiles.firstOrNull { it.id == activeProfileId }?.languageCode?.takeIf { it.isNotBlank() } ?: globalLanguage
}
