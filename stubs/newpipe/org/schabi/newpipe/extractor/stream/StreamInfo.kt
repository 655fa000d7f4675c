// STAND-IN, not the library: NewPipe Extractor's StreamInfo (see stubs/newpipe/.../NewPipe.kt).
// getInfo(url) fetches the YouTube watch page through NewPipe's Downloader and reads the page's
// ytInitialPlayerResponse: a playabilityStatus other than OK throws ExtractionException with its
// reason; streamingData.formats are muxed video streams, streamingData.adaptiveFormats video-only
// ("video/" MIME types) and audio ("audio/") streams. The library also deciphers signatures and
// reads many more fields; the stand-in server's pages carry plain stream URLs.
package org.schabi.newpipe.extractor.stream

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.downloader.Request
import org.schabi.newpipe.extractor.exceptions.ExtractionException

class VideoStream(val content: String, val height: Int, val isVideoOnly: Boolean)

class AudioStream(val content: String, val averageBitrate: Int)

class StreamInfo(
    val videoStreams: List<VideoStream>,
    val videoOnlyStreams: List<VideoStream>,
    val audioStreams: List<AudioStream>,
) {
    companion object {
        @JvmStatic
        fun getInfo(url: String): StreamInfo {
            val downloader = NewPipe.getDownloader() ?: throw ExtractionException("NewPipe is not initialized")
            val response = downloader.execute(Request("GET", url, emptyMap(), null))
            if (response.responseCode() != 200) throw ExtractionException("HTTP ${response.responseCode()} for $url")
            val page = response.responseBody()
            if (!page.contains(PLAYER_RESPONSE)) throw ExtractionException("no player response in the page")
            val player = Json.parseToJsonElement(page.substringAfter(PLAYER_RESPONSE).substringBefore(";</script>")).jsonObject
            val status = player["playabilityStatus"]?.jsonObject
            if (status?.get("status")?.jsonPrimitive?.content != "OK") {
                throw ExtractionException(status?.get("reason")?.jsonPrimitive?.content ?: "video unplayable")
            }
            val data = player["streamingData"]?.jsonObject
            fun formats(key: String): List<JsonObject> = data?.get(key)?.jsonArray?.map { it.jsonObject }.orEmpty()
            fun JsonObject.text(key: String): String = this[key]?.jsonPrimitive?.content.orEmpty()
            val adaptive = formats("adaptiveFormats")
            return StreamInfo(
                videoStreams = formats("formats").map { VideoStream(it.text("url"), it["height"]?.jsonPrimitive?.intOrNull ?: 0, false) },
                videoOnlyStreams = adaptive.filter { it.text("mimeType").startsWith("video/") }
                    .map { VideoStream(it.text("url"), it["height"]?.jsonPrimitive?.intOrNull ?: 0, true) },
                audioStreams = adaptive.filter { it.text("mimeType").startsWith("audio/") }
                    .map { AudioStream(it.text("url"), it["bitrate"]?.jsonPrimitive?.intOrNull ?: 0) },
            )
        }

        private const val PLAYER_RESPONSE = "var ytInitialPlayerResponse = "
    }
}
