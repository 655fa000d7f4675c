package com.norteren.doevstream.feature.iptv.work

import com.norteren.doevstream.feature.iptv.data.PlaylistEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IptvRefreshRulesTest {

    private val now = 1_000_000_000_000L
    private val hour = 3_600_000L

    private fun playlist(channelsAge: Long?, guideAge: Long? = null) = PlaylistEntity(
        id = "p", name = "p", kind = "m3u", hasEpg = guideAge != null,
        refreshedAt = channelsAge?.let { now - it } ?: 0L,
        epgRefreshedAt = guideAge?.let { now - it } ?: 0L,
    )

    @Test
    fun decidesWhichPlaylistsAreDue() {
        val fresh = playlist(channelsAge = 1 * hour, guideAge = 1 * hour)
        assertEquals(false, IptvRefreshRules.anyDue(listOf(fresh), now))
        assertEquals(true, IptvRefreshRules.anyDue(listOf(fresh, playlist(channelsAge = null)), now))
        assertEquals(true, IptvRefreshRules.isDue(playlist(channelsAge = 25 * hour), now))
        // A stale guide makes a playlist due; a playlist without a guide only follows its channels.
        assertEquals(true, IptvRefreshRules.isDue(playlist(channelsAge = 1 * hour, guideAge = 13 * hour), now))
        assertEquals(false, IptvRefreshRules.isDue(playlist(channelsAge = 13 * hour), now))
        // A refresh time in the future (clock moved back) is not trusted.
        assertEquals(true, IptvRefreshRules.isDue(playlist(channelsAge = -2 * hour), now))
    }
}
