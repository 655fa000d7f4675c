// Stand-in for an IPTV provider, worked out from stubs/data/iptv/channels.json: an M3U playlist and
// an XMLTV guide (https://lists.iptv.example/playlist.m3u and /guide.xml), an Xtream panel for one
// account (https://panel.iptv.example: player_api.php with the account, the live categories and
// the live streams; /live/<user>/<password>/<id>.m3u8; xmltv.php), and each channel's live stream:
// an HLS playlist of 2-second segments of silent MP3 that moves on with the clock. The guide covers
// yesterday to the day after tomorrow (UTC), each channel's programmes repeating on its cycle.
package stubs

import java.io.File
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse

/**
 * Answers GET requests for two IPTV hosts, built from channels.json: answer() routes by the Host
 * header and the path to the M3U playlist, the XMLTV guide, the logos, the Xtream player_api.php
 * and each channel's HLS live window. The live playlist is worked out from the clock in segments
 * of 28 × 576 samples at 8 kHz, 2016 ms each, so later requests slide its media sequence forward.
 */
class IptvStandIn(standIn: StandIn) : Host {

    companion object {
        const val LISTS = "lists.iptv.example"
        const val PANEL = "panel.iptv.example"

        /** MPEG-2.5 Layer III, 8 kbit/s, 8 kHz, mono, no padding: 72 bytes a frame of 576 samples. */
        private val FRAME_HEADER = byteArrayOf(0xFF.toByte(), 0xE3.toByte(), 0x18.toByte(), 0xC0.toByte())
        internal const val FRAME_BYTES = 72
        private const val SEGMENT_FRAMES = 28
        internal const val SEGMENT_MS = SEGMENT_FRAMES * 576 * 1000L / 8000
        private const val DAY_MS = 86_400_000L
        private val xmltvTime = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(ZoneOffset.UTC)

        /** A 200 answer of [body] as [contentType] (also the stream add-on's playlists and subtitles). */
        internal fun text(body: String, contentType: String): MockResponse =
            MockResponse.Builder().code(200).setHeader("Content-Type", contentType).body(body).build()

        /** One segment of silent MP3 (also the stream add-on's video segments). */
        internal fun silence(): MockResponse {
            val segment = ByteArray(SEGMENT_FRAMES * FRAME_BYTES)
            for (f in 0 until SEGMENT_FRAMES) FRAME_HEADER.copyInto(segment, f * FRAME_BYTES)
            return MockResponse.Builder().code(200).setHeader("Content-Type", "audio/mpeg").body(okio.Buffer().write(segment)).build()
        }
    }

    private val data = readJson(File(standIn.dataDir, "data/iptv/channels.json")).jsonObject
    private val account = data["panel"]!!.jsonObject
    private val formats = account["formats"]!!.jsonArray.map { it.jsonPrimitive.content }
    private val channels = data["channels"]!!.jsonArray.map { it.jsonObject }
    private val logo = File(standIn.dataDir, "data/files/placeholder.png")

    /** The panel's categories, one per country and group, numbered in order of first use. */
    private val categories: List<String> = channels.map(::category).distinct()

    override fun answer(call: Call): MockResponse? {
        if (call.method != "GET") return null
        val s = call.segments
        return when (call.header("Host")?.substringBefore(':')) {
            LISTS -> when {
                s == listOf("playlist.m3u") -> text(playlist(), "audio/x-mpegurl")
                s == listOf("guide.xml") -> text(guide(System.currentTimeMillis()), "application/xml; charset=utf-8")
                s.size == 2 && s[0] == "logos" -> file(logo, "image/png")
                s.size > 1 && s[0] == "live" -> live(s.drop(1))
                else -> null
            }
            PANEL -> when {
                s == listOf("player_api.php") -> playerApi(call)
                !signedIn(call.query("username"), call.query("password")) && s == listOf("xmltv.php") -> jsonResponse(401, null)
                s == listOf("xmltv.php") -> text(guide(System.currentTimeMillis()), "application/xml; charset=utf-8")
                s.size > 3 && s[0] == "live" && signedIn(s[1], s[2]) && "m3u8" in formats -> live(s.drop(3))
                else -> null
            }
            else -> null
        }
    }

    private fun signedIn(user: String?, pass: String?) = user == account.str("username") && pass == account.str("password")

    private fun category(c: JsonObject) = "${c.str("country")} | ${c.str("group")}"

    private fun guideId(c: JsonObject) = c.str("tvgId") ?: c.str("guideId")

    private fun logoUrl(c: JsonObject) = "https://$LISTS/logos/${id(c)}.png"

    private fun id(c: JsonObject) = c["id"]!!.jsonPrimitive.int

    private fun playlist(): String = buildString {
        append("#EXTM3U\n")
        for (c in channels) {
            append("#EXTINF:-1")
            c.str("tvgId")?.let { append(" tvg-id=\"$it\"") }
            append(" tvg-name=\"${c.str("name")}\" tvg-logo=\"${logoUrl(c)}\" tvg-country=\"${c.str("country")}\"")
            append(" group-title=\"${c.str("group")}\",${c.str("name")}\n")
            append("https://$LISTS/live/${id(c)}.m3u8\n")
        }
    }

    /** player_api.php: the account without an action; live categories and streams; no VOD or series. */
    private fun playerApi(call: Call): MockResponse {
        if (!signedIn(call.query("username"), call.query("password"))) {
            return jsonResponse(200, buildJsonObject { put("user_info", buildJsonObject { put("auth", 0) }) })
        }
        return when (call.query("action")) {
            null -> jsonResponse(200, buildJsonObject {
                put("user_info", buildJsonObject {
                    put("username", account.str("username"))
                    put("auth", 1)
                    put("status", "Active")
                    put("max_connections", "1")
                    put("allowed_output_formats", buildJsonArray { formats.forEach { add(JsonPrimitive(it)) } })
                })
                put("server_info", buildJsonObject {
                    put("url", PANEL)
                    put("https_port", "443")
                    put("server_protocol", "https")
                    put("timezone", "UTC")
                    put("timestamp_now", System.currentTimeMillis() / 1000)
                })
            })
            "get_live_categories" -> jsonResponse(200, buildJsonArray {
                categories.forEachIndexed { i, name ->
                    add(buildJsonObject { put("category_id", "${i + 1}"); put("category_name", name); put("parent_id", 0) })
                }
            })
            "get_live_streams" -> jsonResponse(200, buildJsonArray {
                val only = call.query("category_id")
                channels.forEachIndexed { i, c ->
                    val cat = "${categories.indexOf(category(c)) + 1}"
                    if (only != null && only != cat) return@forEachIndexed
                    add(buildJsonObject {
                        put("num", i + 1)
                        put("name", c.str("name"))
                        put("stream_type", "live")
                        put("stream_id", id(c))
                        put("stream_icon", logoUrl(c))
                        put("epg_channel_id", guideId(c))
                        put("category_id", cat)
                    })
                }
            })
            else -> jsonResponse(200, buildJsonArray { })
        }
    }

    /** `<id>.m3u8`: the live window of three segments; `<id>/<n>.mp3`: segment n of silence. */
    private fun live(path: List<String>): MockResponse? {
        val channel = channels.find { "${id(it)}" == path[0].removeSuffix(".m3u8") } ?: return null
        if (path.size == 1 && path[0].endsWith(".m3u8")) {
            val first = System.currentTimeMillis() / SEGMENT_MS - 2
            return text(buildString {
                append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:$first\n")
                for (n in first until first + 3) append("#EXTINF:${SEGMENT_MS / 1000.0},\n${id(channel)}/$n.mp3\n")
            }, "application/vnd.apple.mpegurl")
        }
        // Every segment number that parses gets the same silent bytes, so unlike a real live
        // stream nothing in the content changes from one segment to the next; only the playlist's
        // media sequence moves.
        if (path.size != 2 || path[1].removeSuffix(".mp3").toLongOrNull() == null) return null
        return silence()
    }

    /** XMLTV from the start of yesterday to the end of the day after tomorrow, UTC. */
    private fun guide(now: Long): String = buildString {
        val from = now - now % DAY_MS - DAY_MS
        append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"stand-in\">\n")
        val guided = channels.filter { it["guide"] != null }
        for (c in guided) {
            append("  <channel id=\"${guideId(c)}\"><display-name>${xml(c.str("name")!!)}</display-name><icon src=\"${logoUrl(c)}\"/></channel>\n")
        }
        for (c in guided) {
            val guide = c["guide"]!!.jsonObject
            val every = guide["every"]!!.jsonPrimitive.int * 60_000L
            val programmes = guide["programmes"]!!.jsonArray.map { it.jsonObject }
            var cycle = from
            while (cycle < from + 4 * DAY_MS) {
                programmes.forEachIndexed { i, p ->
                    val start = cycle + p["from"]!!.jsonPrimitive.int * 60_000L
                    val stop = programmes.getOrNull(i + 1)?.let { cycle + it["from"]!!.jsonPrimitive.int * 60_000L } ?: (cycle + every)
                    append("  <programme start=\"${xmltvTime.format(Instant.ofEpochMilli(start))}\" stop=\"${xmltvTime.format(Instant.ofEpochMilli(stop))}\" channel=\"${guideId(c)}\">")
                    append("<title>${xml(p.str("title")!!)}</title>")
                    p.str("desc")?.let { append("<desc>${xml(it)}</desc>") }
                    append("</programme>\n")
                }
                cycle += every
            }
        }
        append("</tv>\n")
    }

    private fun xml(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}
