package com.norteren.doevstream.feature.livetv.ui

import com.norteren.doevstream.feature.livetv.LiveGuideViewModel
import com.norteren.doevstream.feature.livetv.YouTubeLiveInfo
import kotlinx.coroutines.flow.first

// Suspends until the YouTube live-info flow emits a map the predicate accepts.
suspend fun LiveGuideViewModel.loadYouTubeInfos(): Map<String, YouTubeLiveInfo> =
    youTube.infos.first { it.isNotEmpty() }
