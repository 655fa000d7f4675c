package com.norteren.doevstream.tv.ui.home

/**
 * Resolved trailer streams: the billboard's autoplay trailer ([videoUrl]/[audioUrl], with
 * [isLoading] while it resolves) and the preview of the focused card ([selectorVideoUrl]/
 * [selectorAudioUrl]). A null audio URL means the video stream carries its own audio.
 */
data class BillboardTrailerState(
    val videoUrl: String? = null,
    val audioUrl: String? = null,
    val isLoading: Boolean = false,
    val selectorVideoUrl: String? = null,
    val selectorAudioUrl: String? = null,
)
