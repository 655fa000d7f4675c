package com.norteren.doevstream.core.common

import com.norteren.doevstream.core.supabase.RemoteWatchProfile

/** Whether the app runs for a kids profile. */
object KidsMode {
    /** True when the profile [activeId] is among [profiles] and is a kids profile. */
    fun isActive(activeId: String?, profiles: List<RemoteWatchProfile>): Boolean =
        activeId != null && profiles.firstOrNull { it.id == activeId }?.isKids == true
}
