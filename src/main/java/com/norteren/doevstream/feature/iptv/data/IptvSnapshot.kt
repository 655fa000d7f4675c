package com.norteren.doevstream.feature.iptv.data

/**
 * The IPTV screen's first state, read from the database before the tab opens (see
 * [IptvWarmup]): the country list, the opening country and group, that group's channels and,
 * unless [leanGuide], the guide of the first channels.
 */
data class IptvSnapshot(
    val adult: Boolean,
    val countries: List<CountryCount>,
    val country: String?,
    val groups: List<GroupCount>,
    val group: String?,
    val channels: List<ChannelRow>,
    val playlistNames: Map<String, String>,
    val epg: Map<String, List<ProgrammeEntity>>,
    /** Read in light mode: fewer channels and no guide. */
    val leanGuide: Boolean,
    val takenAt: Long,
) {
    val light: Boolean get() = leanGuide

    /** Still worth painting at [now]: not older than [IptvFirstScreen.MAX_AGE_MS]. */
    fun isFresh(now: Long): Boolean = now - takenAt in 0..IptvFirstScreen.MAX_AGE_MS
}
