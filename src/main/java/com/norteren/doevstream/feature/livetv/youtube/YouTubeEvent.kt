package com.norteren.doevstream.feature.livetv.youtube

sealed interface YouTubeEvent {
    data object Ready : YouTubeEvent
    /**
     * -99 means the bridge couldn't parse the reported state.
     */
    data class State(val state: Int) : YouTubeEvent
    /**
     * -1 means the bridge couldn't parse the reported code.
     */
    data class Error(val code: Int) : YouTubeEvent
    data class Title(val title: String) : YouTubeEvent

    /** A video URL reported by the embed. */
    data class VideoUrl(val url: String) : YouTubeEvent {
        /** The 11-char video id inside this URL, or null (e.g. a `live_stream` redirector). */
        val videoId: String? get() = YouTubeIds.videoIdFromUrl(url)
    }
}
