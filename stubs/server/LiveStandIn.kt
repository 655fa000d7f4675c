// Stand-in for the hosts of Live TV, worked out from stubs/data/live and the youtube-live data of
// stubs/data/supabase/functions.json:
// - the live channel catalog (https://downloads.example/live/channels.json, the query naming the
//   day is ignored as by any file host): stubs/data/live/channels.json;
// - a live-TV Stremio add-on (https://live.addon.example/manifest.json) from stubs/data/live/addon.json:
//   a manifest of type tv with one catalog per entry of "catalogs", the catalogs' channels as metas,
//   each channel's streams (its links, tried in order; a premium channel's one stream names its
//   unlock page and has no url), the unlock pages, a 404 for offline links;
// - YouTube's embed pages, which the live player's WebView loads in an iframe:
//   /embed/live_stream?channel=UC… plays the channel's broadcast on the air now, /embed/<videoId>
//   that broadcast while it is on the air; otherwise the page tells why nothing plays.
package stubs

import java.io.File
import java.time.LocalTime
import java.time.ZoneOffset
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse

class LiveStandIn(private val standIn: StandIn) : Host {

    companion object {
        const val CATALOG_HOST = "downloads.example"
        const val ADDON_HOST = "live.addon.example"
    }

    private val dir = File(standIn.dataDir, "data/live")
    private val addon = readJson(File(dir, "addon.json")).jsonObject
    private val channels = addon["channels"]!!.jsonArray.map { it.jsonObject }

    override fun answer(call: Call): MockResponse? {
        if (call.method != "GET") return null
        val s = call.segments
        return when (call.header("Host")?.substringBefore(':')) {
            CATALOG_HOST -> if (s == listOf("live", "channels.json")) file(File(dir, "channels.json"), "application/json; charset=utf-8") else null
            ADDON_HOST -> when {
                s == listOf("manifest.json") -> jsonResponse(200, manifest())
                s.size == 3 && s[0] == "catalog" && s[1] == "tv" -> catalog(s[2].removeSuffix(".json"))
                s.size == 3 && s[0] == "stream" && s[1] == "tv" -> streams(s[2].removeSuffix(".json"))
                s.size == 2 && s[0] == "unlock" -> channels.find { it.str("unlock")?.endsWith("/unlock/${s[1]}") == true }
                    ?.let { html("Unlock ${it.str("name")}", "<h1>${it.str("name")}</h1><p>Subscribe to ${addon.str("name")} to watch this channel.</p>") }
                s.size == 2 && s[0] == "logos" -> file(File(standIn.dataDir, "data/files/placeholder.png"), "image/png")
                else -> null
            }
            YouTubeStandIn.HOST -> if (s.size == 2 && s[0] == "embed") embed(s[1], call.query("channel")) else null
            else -> null
        }
    }

    private fun manifest() = buildJsonObject {
        put("id", addon.str("id")); put("version", "1.0.0"); put("name", addon.str("name"))
        put("description", "${addon.str("name")} (stand-in)")
        put("resources", buildJsonArray { add("catalog"); add("stream") })
        put("types", buildJsonArray { add("tv") }); put("idPrefixes", buildJsonArray { add("standin-tv-") })
        put("catalogs", JsonArray(addon["catalogs"]!!.jsonArray.map { c ->
            buildJsonObject { put("type", "tv"); put("id", c.jsonObject.str("id")); put("name", c.jsonObject.str("name")) }
        }))
    }

    private fun catalog(id: String): MockResponse? {
        if (addon["catalogs"]!!.jsonArray.none { it.jsonObject.str("id") == id }) return null
        return jsonResponse(200, buildJsonObject {
            put("metas", JsonArray(channels.filter { it.str("catalog") == id }.map { c ->
                buildJsonObject {
                    put("id", c.str("id")); put("type", "tv"); put("name", c.str("name"))
                    put("genres", buildJsonArray { add(c.str("genre")) }); put("description", c.str("description"))
                    put("logo", "https://$ADDON_HOST/logos/${c.str("id")}.png"); put("poster", "https://$ADDON_HOST/logos/${c.str("id")}.png")
                }
            }))
        })
    }

    private fun streams(id: String): MockResponse {
        val c = channels.find { it.str("id") == id }
        val links = (c?.get("links") as? JsonArray)?.map { (it as JsonPrimitive).content }.orEmpty()
        val unlock = c?.str("unlock")
        return jsonResponse(200, buildJsonObject {
            put("streams", buildJsonArray {
                links.forEachIndexed { i, url ->
                    add(buildJsonObject { put("name", "Stand-in\nLive"); put("title", "${c!!.str("name")} (link ${i + 1})"); put("url", url) })
                }
                if (links.isEmpty() && unlock != null) add(buildJsonObject {
                    put("name", "Premium"); put("title", "${c.str("name")}\nSubscribe to watch: $unlock")
                })
            })
        })
    }

    /** An embed page: [path] is live_stream (with the channel) or a video id. */
    private fun embed(path: String, channelId: String?): MockResponse {
        val now = LocalTime.now(ZoneOffset.UTC)
        val yt = standIn.supabase.functions
        val (channel, broadcast) = if (path == "live_stream") {
            val channel = yt.youTubeChannels.find { it.str("channelId") == channelId }
            channel to channel?.let { yt.onAir(it, now) }
        } else {
            val channel = yt.youTubeChannels.find { ch -> ch["broadcasts"]!!.jsonArray.any { it.jsonObject.str("videoId") == path } }
            channel to channel?.let { yt.onAir(it, now) }?.takeIf { it.str("videoId") == path }
        }
        val status = when {
            broadcast != null -> buildJsonObject { put("status", "OK") }
            channel != null -> buildJsonObject { put("status", "LIVE_STREAM_OFFLINE"); put("reason", "This live stream is offline.") }
            else -> buildJsonObject { put("status", "ERROR"); put("reason", "Video unavailable") }
        }
        val player = buildJsonObject {
            put("playabilityStatus", status)
            if (broadcast != null) put("videoDetails", buildJsonObject {
                put("videoId", broadcast.str("videoId")); put("title", broadcast.str("title"))
                put("channelId", channel!!.str("channelId")); put("isLive", true)
            })
        }
        return html(broadcast?.str("title") ?: "YouTube", "<div id=\"player\"></div><script>var ytInitialPlayerResponse = $player;</script>")
    }

    private fun html(title: String, body: String): MockResponse = MockResponse.Builder().code(200)
        .setHeader("Content-Type", "text/html; charset=utf-8")
        .body("<!DOCTYPE html><html><head><title>$title</title></head><body>$body</body></html>").build()
}
