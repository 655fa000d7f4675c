// Stand-in for Trakt (api.trakt.tv): device-code sign-in (the code is approved as if the user had
// typed it at trakt.tv/activate once the app has polled for it once), token refresh and revoke,
// the signed-in user's settings, and the sync endpoints the app calls (history and watchlist:
// add, remove, list, the history newest first; watched movies and shows; paused playback and dropped
// shows, which nothing the app calls fills; the watchlist's movies released in a calendar window),
// kept in memory for one user.
package stubs

import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse

class TraktStandIn(private val standIn: StandIn) : Host {

    private class DeviceCode(val userCode: String, var polls: Int = 0, var used: Boolean = false)

    private val deviceCodes = mutableMapOf<String, DeviceCode>()
    /** Access and refresh tokens in force. */
    private val accessTokens = mutableSetOf<String>()
    private val refreshTokens = mutableSetOf<String>()

    /** What the user has on Trakt: "movie:<imdb>" or "episode:<imdb>:<season>:<episode>" → watched at. */
    val history = sortedMapOf<String, String>()
    /** "movie:<imdb>" or "show:<imdb>". */
    val watchlist = sortedSetOf<String>()
    /** Release dates (yyyy-MM-dd) of the movies by IMDb id, from the stand-in's TMDB titles. */
    private val released = readJson(java.io.File(standIn.dataDir, "data/tmdb/titles.json")).jsonObject["titles"]!!.jsonArray
        .map { it.jsonObject }.filter { it.str("media_type") == "movie" }.associate { it.str("imdb_id")!! to it.str("date")!! }

    @Synchronized
    override fun answer(call: Call): MockResponse? {
        val path = call.segments.joinToString("/")
        return when {
            call.method == "POST" && path == "oauth/device/code" -> deviceCode()
            call.method == "POST" && path == "oauth/device/token" -> deviceToken(call.json()?.jsonObject?.str("code"))
            call.method == "POST" && path == "oauth/token" -> refresh(call.json()?.jsonObject?.str("refresh_token"))
            call.method == "POST" && path == "oauth/revoke" -> {
                call.json()?.jsonObject?.str("token")?.let { accessTokens.remove(it) }
                jsonResponse(200, buildJsonObject {})
            }
            bearer(call) !in accessTokens -> jsonResponse(401, buildJsonObject { put("error", "invalid_token") })
            call.method == "GET" && path == "users/settings" -> jsonResponse(200, buildJsonObject {
                put("user", buildJsonObject {
                    put("username", USERNAME)
                    put("ids", buildJsonObject { put("slug", USERNAME) })
                })
            })
            call.method == "POST" && path == "sync/history" -> change(call, add = true, toHistory = true)
            call.method == "POST" && path == "sync/history/remove" -> change(call, add = false, toHistory = true)
            call.method == "POST" && path == "sync/watchlist" -> change(call, add = true, toHistory = false)
            call.method == "POST" && path == "sync/watchlist/remove" -> change(call, add = false, toHistory = false)
            call.method == "GET" && path == "sync/watchlist" -> jsonResponse(200, JsonArray(watchlist.map { key ->
                val (type, imdb) = key.split(':')
                buildJsonObject { put("type", type); put(type, item(imdb)) }
            }))
            call.method == "GET" && path == "sync/history" -> {
                // Newest first, a page at a time (Trakt's default page holds 10).
                val limit = call.query("limit")?.toIntOrNull() ?: 10
                val page = call.query("page")?.toIntOrNull() ?: 1
                jsonResponse(200, JsonArray(history.entries.sortedByDescending { it.value }
                    .drop((page - 1) * limit).take(limit).map { (key, at) ->
                        val parts = key.split(':')
                        buildJsonObject {
                            put("watched_at", at)
                            put("type", parts[0])
                            if (parts[0] == "movie") put("movie", item(parts[1]))
                            else {
                                put("show", item(parts[1]))
                                put("episode", buildJsonObject { put("season", parts[2].toInt()); put("number", parts[3].toInt()) })
                            }
                        }
                    }))
            }
            // Paused playback comes from scrobbling and dropped shows from hiding them, neither of which
            // the app calls: for its user both lists stay empty.
            call.method == "GET" && (path == "sync/playback" || path == "users/hidden/dropped") -> jsonResponse(200, JsonArray(emptyList()))
            // The watchlist's movies released from the start date over the given days.
            call.method == "GET" && call.segments.take(3) == listOf("calendars", "my", "movies") && call.segments.size == 5 -> {
                val from = java.time.LocalDate.parse(call.segments[3])
                val until = from.plusDays(call.segments[4].toLong())
                jsonResponse(200, JsonArray(watchlist.filter { it.startsWith("movie:") }.map { it.substringAfter(':') }.mapNotNull { imdb ->
                    released[imdb]?.takeIf { java.time.LocalDate.parse(it).let { d -> !d.isBefore(from) && d.isBefore(until) } }
                        ?.let { date -> buildJsonObject { put("released", date); put("movie", item(imdb)) } }
                }))
            }
            // Each title is one history key, so adding it again overwrites the time and plays
            // stays 1, unlike Trakt, which keeps every play as its own history entry.
            call.method == "GET" && path == "sync/watched/movies" -> jsonResponse(200, JsonArray(history.filterKeys { it.startsWith("movie:") }.map { (key, at) ->
                buildJsonObject { put("plays", 1); put("last_watched_at", at); put("movie", item(key.substringAfter(':'))) }
            }))
            call.method == "GET" && path == "sync/watched/shows" -> jsonResponse(200, JsonArray(
                history.keys.filter { it.startsWith("episode:") }.groupBy { it.split(':')[1] }.map { (imdb, keys) ->
                    buildJsonObject {
                        put("plays", keys.size)
                        put("last_watched_at", keys.maxOf { history[it]!! })
                        put("show", item(imdb))
                        put("seasons", JsonArray(keys.groupBy { it.split(':')[2].toInt() }.map { (season, eps) ->
                            buildJsonObject {
                                put("number", season)
                                put("episodes", JsonArray(eps.map { k ->
                                    buildJsonObject { put("number", k.split(':')[3].toInt()); put("plays", 1); put("last_watched_at", history[k]!!) }
                                }))
                            }
                        }))
                    }
                }))
            else -> null
        }
    }

    private fun deviceCode(): MockResponse {
        val device = UUID.randomUUID().toString().replace("-", "")
        val user = device.take(8).uppercase()
        deviceCodes[device] = DeviceCode(user)
        standIn.say("Trakt device code $user")
        return jsonResponse(200, buildJsonObject {
            put("device_code", device)
            put("user_code", user)
            put("verification_url", "https://trakt.tv/activate")
            put("expires_in", 600)
            put("interval", 1)
        })
    }

    /** 400 (pending) on the first poll; then the code counts as approved and yields tokens once. */
    private fun deviceToken(code: String?): MockResponse {
        // Codes never expire here despite expires_in, so Trakt's 410 answer for an expired code
        // never comes, and the client_id and client_secret in the body are not checked.
        val device = deviceCodes[code] ?: return jsonResponse(404, buildJsonObject { put("error", "invalid_code") })
        if (device.used) return jsonResponse(409, buildJsonObject { put("error", "already_used") })
        device.polls++
        if (device.polls < 2) return jsonResponse(400, buildJsonObject { put("error", "authorization_pending") })
        device.used = true
        return tokens()
    }

    private fun refresh(token: String?): MockResponse {
        // Only the refresh token is checked: the client_id, client_secret, redirect_uri and
        // grant_type that Trakt requires are ignored.
        if (token == null || !refreshTokens.remove(token)) return jsonResponse(401, buildJsonObject { put("error", "invalid_grant") })
        return tokens()
    }

    private fun tokens(): MockResponse {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens += access
        refreshTokens += refresh
        return jsonResponse(200, buildJsonObject {
            put("access_token", access)
            put("refresh_token", refresh)
            put("expires_in", 7_776_000)
            put("token_type", "bearer")
            put("scope", "public")
            put("created_at", System.currentTimeMillis() / 1000)
        })
    }

    /** Applies a TraktSyncRequest-shaped body ({movies:[{ids}], shows:[{ids, seasons:[{number, episodes:[{number}]}]}]}). */
    private fun change(call: Call, add: Boolean, toHistory: Boolean): MockResponse {
        val body = call.json()?.jsonObject ?: return jsonResponse(400, buildJsonObject { put("error", "no body") })
        var count = 0
        fun apply(key: String, at: String?) {
            count++
            if (toHistory) {
                if (add) history[key] = at ?: java.time.Instant.now().toString() else history.remove(key)
            } else {
                if (add) watchlist += key else watchlist -= key
            }
        }
        body.list("movies").forEach { m -> imdbOf(m)?.let { apply("movie:$it", m.str("watched_at")) } }
        body.list("shows").forEach { s ->
            val imdb = imdbOf(s) ?: return@forEach
            val seasons = s.list("seasons")
            // In history, a show sent without seasons is kept as one show key, whereas Trakt marks
            // each of its episodes watched.
            if (!toHistory || seasons.isEmpty()) apply("show:$imdb", null)
            else seasons.forEach { season ->
                val number = season["number"]?.jsonPrimitive?.int ?: return@forEach
                season.list("episodes").forEach { e ->
                    val ep = e["number"]?.jsonPrimitive?.int ?: return@forEach
                    apply("episode:$imdb:$number:$ep", e.str("watched_at") ?: season.str("watched_at") ?: s.str("watched_at"))
                }
            }
        }
        val verb = if (add) "added" else "deleted"
        // Trakt answers with counts split by type (movies, shows, seasons, episodes) and with
        // existing and not_found lists; here one count covers every item, movies included, under
        // episodes or items.
        return jsonResponse(if (add) 201 else 200, buildJsonObject {
            put(verb, buildJsonObject { put(if (toHistory) "episodes" else "items", count) })
        })
    }

    private fun bearer(call: Call): String? = call.header("Authorization")?.removePrefix("Bearer ")?.trim()

    private fun imdbOf(o: JsonObject): String? = (o["ids"] as? JsonObject)?.str("imdb")

    private fun JsonObject.list(key: String): List<JsonObject> =
        (this[key] as? JsonArray)?.mapNotNull { it as? JsonObject } ?: emptyList()

    /** The stand-in's catalog titles by IMDb id, for their names and years. */
    private val metas = readJson(java.io.File(standIn.dataDir, "data/stremio/titles.json")).jsonObject
        .let { it["movies"]!!.jsonArray + it["series"]!!.jsonArray }.map { it.jsonObject }.associateBy { it.str("id")!! }

    private fun item(imdb: String): JsonElement = buildJsonObject {
        val meta = metas[imdb]
        put("title", meta?.str("name") ?: imdb)
        meta?.str("releaseInfo")?.take(4)?.toIntOrNull()?.let { put("year", it) }
        put("ids", buildJsonObject { put("imdb", imdb) })
    }

    companion object {
        const val HOST = "api.trakt.tv"
        const val USERNAME = "stand-in"
    }
}
