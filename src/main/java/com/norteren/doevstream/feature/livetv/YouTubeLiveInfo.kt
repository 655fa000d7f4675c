package com.norteren.doevstream.feature.livetv

import com.norteren.doevstream.feature.livetv.youtube.YouTubeIds

/** One live YouTube broadcast. */
data class YouTubeLiveInfo(
    val videoId: String?,
    val title: String?,
    val thumbnailUrl: String? = null,
    val logoUrl: String? = null,
) {
    /** Falls back to the video's live thumbnail URL when no thumbnail URL is set. */
    val thumbnail: String?
        get() = thumbnailUrl ?: videoId?.let { YouTubeIds.liveThumbnail(it) }
}
