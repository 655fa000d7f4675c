/*
 * True only when the matching profile is flagged kids; an unknown id gives false.
 */
package com.norteren.doevstream.feature.livetv

import com.norteren.doevstream.core.supabase.RemoteWatchProfile

private fun isKidsProfile(profileId: String, profiles: List<RemoteWatchProfile>): Boolean =
    profiles.firstOrNull { it.id == profileId }?.isKids ?: false
