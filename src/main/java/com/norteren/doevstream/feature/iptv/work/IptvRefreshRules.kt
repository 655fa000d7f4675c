package com.norteren.doevstream.feature.iptv.work

import com.norteren.doevstream.feature.iptv.data.PlaylistEntity

/** When a saved playlist's channels or guide are old enough to be fetched again. */
object IptvRefreshRules {
    /** Channel lists are fetched again once a day. */
    const val CHANNELS_EVERY_MS = 24 * 60 * 60_000L

    /** A guide is fetched again twice a day. */
    const val EPG_EVERY_MS = 12 * 60 * 60_000L

    /**
     * Due when never refreshed, when the channels or (for a playlist with a guide) the guide
     * passed their age, or when the stored time lies in the future (the clock was moved back).
     */
    fun isDue(p: PlaylistEntity, now: Long): Boolean {
        if (p.refreshedAt <= 0L) return true
        val age = now - p.refreshedAt
        if (age < 0 || age >= CHANNELS_EVERY_MS) return true
        if (!p.hasEpg) return false
        val epgAge = now - p.epgRefreshedAt
        return epgAge < 0 || epgAge >= EPG_EVERY_MS
    }

    fun anyDue(playlists: List<PlaylistEntity>, now: Long): Boolean = playlists.any { isDue(it, now) }
}
