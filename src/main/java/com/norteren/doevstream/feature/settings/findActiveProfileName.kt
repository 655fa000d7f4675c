/*
 * Name of the first profile whose id equals activeId; null if none matches.
 */
package com.norteren.doevstream.feature.settings

import com.norteren.doevstream.core.supabase.RemoteWatchProfile

internal fun findActiveProfileName(activeId: String?, list: List<RemoteWatchProfile>): String? =
    list.firstOrNull { it.id == activeId }?.name
