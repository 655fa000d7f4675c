package com.norteren.doevstream.core.trailer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.schabi.newpipe.extractor.stream.StreamInfo

/**
 * Resolves a YouTube trailer to playable streams through NewPipe Extractor (initialised by the app
 * with its downloader): the highest video-only stream with the highest-bitrate audio stream, or,
 * when YouTube offers no separate streams, the highest muxed stream on its own.
 */
open class TrailerExtractor {

    suspend fun extractStreamUrl(youtubeVideoId: String): ExtractResult = withContext(Dispatchers.IO) {
        try {
            val info = StreamInfo.getInfo("https://www.youtube.com/watch?v=$youtubeVideoId")
            val video = info.videoOnlyStreams.maxByOrNull { it.height }
            val audio = info.audioStreams.maxByOrNull { it.averageBitrate }
            val muxed = info.videoStreams.maxByOrNull { it.height }
            when {
                video != null && audio != null -> ExtractResult.Success(video.content, audio.content)
                muxed != null -> ExtractResult.Success(muxed.content, null)
                else -> ExtractResult.Failure("no playable stream for $youtubeVideoId")
            }
        } catch (e: Exception) {
            ExtractResult.Failure(e.message ?: e.javaClass.simpleName)
        }
    }
}
