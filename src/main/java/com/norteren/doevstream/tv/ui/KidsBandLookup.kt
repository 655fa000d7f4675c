/*
 * Finds the kids age band for the profile whose id matches.
 */
package com.norteren.doevstream.tv.ui

import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.supabase.RemoteWatchProfile

internal fun kidsBandFor(id: String?, profiles: List<RemoteWatchProfile>): KidsBand {
    val profile = profiles.find { it.id == id }
    // When no profile matches, fromAge receives null.
    return KidsBand.fromAge(profile?.kidsAge)
}
