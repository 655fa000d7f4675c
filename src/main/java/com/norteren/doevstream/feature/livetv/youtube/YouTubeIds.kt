package com.norteren.doevstream.feature.livetv.youtube

/** YouTube id helpers. */
object YouTubeIds {
    /**
     * v= must follow ? or &, and only the first 11 id characters are taken.
     */
    private val watch = Regex("[?&]v=([A-Za-z0-9_-]{11})")
    /**
     * "live_stream" is 11 characters and matches here, so it is rejected below.
     */
    private val embed = Regex("/(?:embed|live|shorts)/([A-Za-z0-9_-]{11})")

    /** The 11-char video id inside a YouTube URL, or null (e.g. a `live_stream` redirector). */
    fun videoIdFromUrl(url: String): String? =
        watch.find(url)?.groupValues?.get(1)
            ?: embed.find(url)?.groupValues?.get(1)?.takeIf { it != "live_stream" }

    /** The live thumbnail URL for a video id. */
    fun liveThumbnail(videoId: String): String =
        "https://i.ytimg.com/vi/$videoId/hqdefault_live.jpg"
}
