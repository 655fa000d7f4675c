// Stand-in for the Supabase project's edge functions (POST /functions/v1/<name>, after
// SupabaseStandIn has checked the API key and the caller's JWT), on stubs/data/supabase/functions.json.
// youtube-live: for each YouTube channel of the live catalog, whether it is live at the time of the
// request (one of its daily broadcasts' UTC windows holds that time) and then which video, title and
// thumbnail, with the channel's logo; answered as {channels: [{channelId, videoId, title,
// thumbnailUrl, channelLogoUrl, isLive}]}, the shape YouTubeLiveRepository parses.
package stubs

import java.io.File
import java.time.LocalTime
import java.time.ZoneOffset
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse

class FunctionsStandIn(standIn: StandIn) {

    private val data = readJson(File(standIn.dataDir, "data/supabase/functions.json")).jsonObject

    fun answer(call: Call, path: List<String>): MockResponse? = when (path) {
        listOf("youtube-live") -> if (call.method == "POST") youTubeLive(LocalTime.now(ZoneOffset.UTC)) else null
        else -> null
    }

    private fun youTubeLive(now: LocalTime): MockResponse {
        val spec = data["youtube-live"]!!.jsonObject
        val channels = youTubeChannels
        return jsonResponse(200, buildJsonObject {
            put("channels", buildJsonArray {
                channels.forEach { channel ->
                    val live = onAir(channel, now)
                    add(buildJsonObject {
                        put("channelId", channel.str("channelId"))
                        put("videoId", live?.str("videoId"))
                        put("title", live?.str("title"))
                        put("thumbnailUrl", live?.str("videoId")?.let { spec.str("thumbnail")!!.replace("{videoId}", it) })
                        put("channelLogoUrl", channel.str("logo"))
                        put("isLive", live != null)
                    })
                }
            })
        })
    }

    /** The YouTube channels of the live catalog, as in functions.json. */
    val youTubeChannels: List<JsonObject> get() = data["youtube-live"]!!.jsonObject["channels"]!!.jsonArray.map { it.jsonObject }

    /** The broadcast of [channel] on the air at [now], if any. */
    fun onAir(channel: JsonObject, now: LocalTime = LocalTime.now(ZoneOffset.UTC)): JsonObject? =
        (channel["broadcasts"] as? JsonArray)?.map { it.jsonObject }?.firstOrNull { holds(it, now) }

    /** Whether a broadcast's daily window [from, until) holds [now]; a window may run past midnight. */
    private fun holds(broadcast: JsonObject, now: LocalTime): Boolean {
        val from = minutes(broadcast.str("from")!!)
        val until = minutes(broadcast.str("until")!!)
        val at = now.hour * 60 + now.minute
        return if (from <= until) at in from until until else at >= from || at < until
    }

    private fun minutes(hhmm: String): Int = hhmm.substringBefore(':').toInt() * 60 + hhmm.substringAfter(':').toInt()
}
