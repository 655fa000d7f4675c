// Stand-in for YouTube's watch pages (www.youtube.com/watch?v=ID), which the trailer extractor
// reads through NewPipe: for each trailer id of stubs/data/stremio/titles.json (the titles'
// trailers[].source), a page whose ytInitialPlayerResponse names the video, with one muxed stream
// (formats) and adaptive streams (two video-only, two audio) on a googlevideo host of stubs/hosts
// (URLs only: no media is served there). Any other id gets YouTube's "Video unavailable" page.
package stubs

import java.io.File
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse

class YouTubeStandIn(standIn: StandIn) : Host {

    companion object {
        const val HOST = "www.youtube.com"
        const val MEDIA_HOST = "rr1---sn-standin.googlevideo.com"
    }

    /** Trailer id to the name of its title. */
    private val trailers: Map<String, String> = readJson(File(standIn.dataDir, "data/stremio/titles.json")).jsonObject
        .let { it["movies"]!!.jsonArray + it["series"]!!.jsonArray }
        .flatMap { t -> t.jsonObject["trailers"]?.jsonArray.orEmpty().map { it.jsonObject.str("source")!! to t.jsonObject.str("name")!! } }
        .toMap()

    override fun answer(call: Call): MockResponse? {
        if (call.method != "GET" || call.segments != listOf("watch")) return null
        val id = call.query("v") ?: ""
        val name = trailers[id]
        val player = if (name == null) {
            buildJsonObject {
                put("playabilityStatus", buildJsonObject { put("status", "ERROR"); put("reason", "Video unavailable") })
            }
        } else {
            buildJsonObject {
                put("playabilityStatus", buildJsonObject { put("status", "OK") })
                put("videoDetails", buildJsonObject { put("videoId", id); put("title", "$name - Official Trailer") })
                put("streamingData", buildJsonObject {
                    put("formats", buildJsonArray { add(format(id, 18, "video/mp4", 360, 500_000)) })
                    put("adaptiveFormats", buildJsonArray {
                        add(format(id, 136, "video/mp4", 720, 1_500_000))
                        add(format(id, 137, "video/mp4", 1080, 4_000_000))
                        add(format(id, 139, "audio/mp4", null, 48_000))
                        add(format(id, 140, "audio/mp4", null, 130_000))
                    })
                })
            }
        }
        val page = "<!DOCTYPE html><html><head><title>${name?.let { "$it - Official Trailer - " } ?: ""}YouTube</title></head>" +
            "<body><script>var ytInitialPlayerResponse = $player;</script></body></html>"
        return MockResponse.Builder().code(200).setHeader("Content-Type", "text/html; charset=utf-8").body(page).build()
    }

    private fun format(id: String, itag: Int, mime: String, height: Int?, bitrate: Int): JsonObject = buildJsonObject {
        put("itag", itag)
        put("url", "https://$MEDIA_HOST/videoplayback?id=$id&itag=$itag&mime=${mime.replace("/", "%2F")}")
        put("mimeType", mime)
        put("bitrate", bitrate)
        if (height != null) put("height", height)
    }
}
