package com.norteren.doevstream.core.trailer

/** What [TrailerExtractor.extractStreamUrl] gives: playable stream URLs, or why there are none. */
sealed class ExtractResult {
    /** A null [audioUrl] means the video stream carries its own audio. */
    data class Success(val videoUrl: String, val audioUrl: String?) : ExtractResult()

    data class Failure(val reason: String) : ExtractResult()
}
