package com.norteren.doevstream.feature.livetv.ui

import com.norteren.doevstream.feature.livetv.LiveGuideViewModel
import com.norteren.doevstream.feature.livetv.YouTubeLiveInfo
import kotlinx.coroutines.flow.first

/**
 * Attend que les infos YouTube du sous-VM soient non vides, puis renvoie cette première valeur.
 */
class YouTubeInfosLoader(
    private val vm: LiveGuideViewModel,
) {
    /**
     * Suspends until the first non-empty map arrives; an empty map is never returned.
     */
    suspend fun load(): Map<String, YouTubeLiveInfo> =
        vm.youTube.infos.first { it.isNotEmpty() }
}
