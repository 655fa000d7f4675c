package com.norteren.doevstream.tv.livetv

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.platform.LocalContext
import com.norteren.doevstream.feature.iptv.IptvExtension
import com.norteren.doevstream.feature.iptv.data.IptvWarmup
import com.norteren.doevstream.feature.livetv.LiveFlavorSlots
import com.norteren.doevstream.feature.livetv.affiliates.LiveAffiliates

/** TV flavor hooks for Live TV: the IPTV warm-up and the live page's IPTV tab and partner cards. */
object FlavorIptv {
    /**
     * Starts the IPTV warm-up once the first frame is drawn, so reading the playlists never
     * delays the app's first screen.
     */
    @Composable
    fun WarmUpAfterFirstFrame() {
        val context = LocalContext.current
        LaunchedEffect(Unit) {
            withFrameNanos { }
            IptvWarmup.startAfterFirstFrame(context)
        }
    }

    /** The live page's slots: the IPTV extension tab and the bundled affiliate section. */
    @Composable
    fun liveSlots(): LiveFlavorSlots {
        val context = LocalContext.current
        return remember(context) {
            LiveFlavorSlots(affiliates = LiveAffiliates.load(context), extension = IptvExtension.get(context))
        }
    }
}
