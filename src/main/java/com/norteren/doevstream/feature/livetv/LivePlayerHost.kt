package com.norteren.doevstream.feature.livetv

import com.norteren.doevstream.feature.livetv.player.LiveAddonPlayback
import kotlinx.coroutines.flow.StateFlow

/**
 * What the full-screen live player needs from the page that opened it: the shared player,
 * what is playing, YouTube info, the guide and channel switching.
 */
interface LivePlayerHost {
    val playback: LiveAddonPlayback
    val nowPlaying: StateFlow<NowPlaying>
    /** Live info by YouTube channel id. */
    val youTubeInfos: StateFlow<Map<String, YouTubeLiveInfo>>

    /** The programme on [channel] at [atMs]; null when the host has no guide for it. */
    fun programmeAt(channel: LiveChannel, atMs: Long): Programme? = null

    /** Opens [channel]; true when it plays on this page. */
    fun openChannel(channel: LiveChannel): Boolean

    /** Moves [delta] channels within [list] and opens that channel; null when there is none. */
    fun step(list: List<LiveChannel>, delta: Int): LiveChannel?

    /** A YouTube embed reached playback for [channel]. */
    fun onYouTubePlaying(channel: LiveChannel) {}
}
