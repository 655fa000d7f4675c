// Stand-in for the Stremio add-ons the app calls: Cinemeta (v3-cinemeta.strem.io: manifest,
// catalogs with search, genre and skip, meta pages), OpenSubtitles (opensubtitles-v3.strem.io:
// subtitles and their files) and one stream add-on a user can install
// (https://streams.addon.example/manifest.json: streams). All of it is worked out from
// stubs/data/stremio (titles.json, streams.json, subtitles.json).
package stubs

import java.io.File
import java.time.LocalDate
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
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

class StremioStandIn(standIn: StandIn) : Host {

    companion object {
        const val STREAMS_HOST = "streams.addon.example"
        private const val IMAGES = "https://images.metahub.space"

        /** The stand-in's playable stream runs this many segments of [IptvStandIn.SEGMENT_MS] (about a minute). */
        private const val VOD_SEGMENTS = 30
    }

    private val dir = File(standIn.dataDir, "data/stremio")
    private val data = readJson(File(dir, "titles.json")).jsonObject
    private val pageSize = data["pageSize"]!!.jsonPrimitive.int
    private val titles: List<JsonObject> = (data["movies"]!!.jsonArray + data["series"]!!.jsonArray).map { it.jsonObject }
    private val streamData = readJson(File(dir, "streams.json")).jsonObject
    private val streams = streamData["streams"]!!.jsonObject
    private val subtitles = readJson(File(dir, "subtitles.json")).jsonObject["subtitles"]!!.jsonObject
    private val vod = streamData["playable"]!!.jsonArray.map { it.jsonPrimitive.content }
    private val languages = mapOf("en" to "English", "pt" to "Português")

    override fun answer(call: Call): MockResponse? {
        val s = call.segments
        return when (call.header("Host")?.substringBefore(':')) {
            "v3-cinemeta.strem.io" -> when {
                s == listOf("manifest.json") -> ok(cinemetaManifest())
                s.size in 3..4 && s[0] == "catalog" -> catalog(s[1], s[2].removeSuffix(".json"), if (s.size == 4) s[3] else "")
                s.size == 3 && s[0] == "meta" -> meta(s[1], s[2].removeSuffix(".json"))
                else -> null
            }
            "opensubtitles-v3.strem.io" -> when {
                s == listOf("manifest.json") -> ok(manifest("org.stremio.opensubtitlesv3", "OpenSubtitles v3", "subtitles"))
                s.size in 3..4 && s[0] == "subtitles" -> ok(subtitlesFor(s[2].removeSuffix(".json")))
                s.size == 2 && s[0] == "files" -> file(File(dir, "subtitles/${s[1]}"), "application/x-subrip")
                else -> null
            }
            STREAMS_HOST -> when {
                s == listOf("manifest.json") -> ok(manifest("org.example.standin.streams", "Stand-in Streams", "stream"))
                s.size in 3..4 && s[0] == "stream" -> ok(streamsFor(s[2].removeSuffix(".json")))
                s.size in 2..4 && s[0] == "video" -> video(s.drop(1))
                else -> null
            }
            else -> null
        }
    }

    private fun cinemetaManifest(): JsonObject {
        val genres = titles.flatMap { it["genres"]!!.jsonArray.map { g -> g.jsonPrimitive.content } }.distinct().sorted()
        return buildJsonObject {
            put("id", "com.linvo.cinemeta"); put("version", "3.0.13"); put("name", "Cinemeta")
            put("description", "The official add-on for movie and series catalogs")
            put("resources", strings("catalog", "meta")); put("types", strings("movie", "series")); put("idPrefixes", strings("tt"))
            put("catalogs", buildJsonArray {
                for (type in listOf("movie", "series")) add(buildJsonObject {
                    put("type", type); put("id", "top"); put("name", "Popular")
                    put("genres", strings(*genres.toTypedArray()))
                    put("extra", buildJsonArray {
                        add(buildJsonObject { put("name", "search") })
                        add(buildJsonObject { put("name", "genre"); put("options", strings(*genres.toTypedArray())) })
                        add(buildJsonObject { put("name", "skip") })
                    })
                    put("extraSupported", strings("search", "genre", "skip"))
                })
            })
        }
    }

    private fun manifest(id: String, name: String, resource: String) = buildJsonObject {
        put("id", id); put("version", "1.0.0"); put("name", name); put("description", "$name (stand-in)")
        put("resources", strings(resource)); put("types", strings("movie", "series")); put("idPrefixes", strings("tt"))
        put("catalogs", JsonArray(emptyList()))
    }

    /** `extra` is the path segment such as `genre=Drama&skip=5` or `search=dark`. */
    private fun catalog(type: String, id: String, extra: String): MockResponse? {
        // Only the top catalog of each type is answered here, and any other catalog id gives null.
        // Cinemeta's own manifest also lists further catalogs, such as year and imdbRating.
        if (id != "top" || type !in setOf("movie", "series")) return null
        val args = extra.removeSuffix(".json").split("&").filter { '=' in it }
            .associate { it.substringBefore('=') to it.substringAfter('=') }
        val search = args["search"]?.trim()?.lowercase()
        val found = titles.filter { it.str("type") == type }
            .filter { t -> args["genre"]?.let { g -> t["genres"]!!.jsonArray.any { it.jsonPrimitive.content == g } } ?: true }
            .filter { t -> search == null || search in t.str("name")!!.lowercase() }
            .sortedByDescending { it.str("imdbRating")?.toDoubleOrNull() ?: 0.0 }
        val skip = args["skip"]?.toIntOrNull() ?: 0
        return ok(buildJsonObject { put("metas", JsonArray(found.drop(skip).take(pageSize).map { preview(it) })) })
    }

    private fun preview(t: JsonObject): JsonObject {
        val id = t.str("id")!!
        return JsonObject(t.filterKeys { it in setOf("id", "type", "name", "genres", "releaseInfo", "imdbRating", "description") } + mapOf(
            "imdb_id" to JsonPrimitive(id),
            "poster" to JsonPrimitive("$IMAGES/poster/medium/$id/img"),
            "background" to JsonPrimitive("$IMAGES/background/medium/$id/img"),
            "logo" to JsonPrimitive("$IMAGES/logo/medium/$id/img"),
        ))
    }

    private fun meta(type: String, id: String): MockResponse {
        val t = titles.find { it.str("id") == id && it.str("type") == type }
            ?: return jsonResponse(404, buildJsonObject { put("err", "meta for $type $id not found") })
        val full = preview(t).toMutableMap()
        listOf("cast", "director", "runtime", "year", "trailers").forEach { k -> t[k]?.let { full[k] = it } }
        full["trailerStreams"] = JsonArray(t["trailers"]!!.jsonArray.map {
            buildJsonObject { put("title", t.str("name")); put("ytId", it.jsonObject.str("source")) }
        })
        if (type == "series") full["videos"] = videos(t)
        return ok(buildJsonObject { put("meta", JsonObject(full)) })
    }

    /** A series' episodes, one a week from each season's first air date. */
    private fun videos(t: JsonObject): JsonArray = buildJsonArray {
        val id = t.str("id")!!
        for (season in t["seasons"]!!.jsonArray.map { it.jsonObject }) {
            val n = season["season"]!!.jsonPrimitive.int
            val first = LocalDate.parse(season.str("firstAired"))
            season["episodes"]!!.jsonArray.forEachIndexed { i, name ->
                val released = first.plusWeeks(i.toLong()).toString() + "T00:00:00.000Z"
                add(buildJsonObject {
                    put("id", "$id:$n:${i + 1}"); put("name", name.jsonPrimitive.content); put("title", name.jsonPrimitive.content)
                    put("season", n); put("episode", i + 1); put("number", i + 1)
                    put("released", released); put("firstAired", released)
                    put("thumbnail", "https://episodes.metahub.space/$id/$n/${i + 1}/w780.jpg")
                    put("overview", "Season $n, episode ${i + 1} of ${t.str("name")}.")
                })
            }
        }
    }

    /** The title a video id (`tt…` or `tt…:season:episode`) belongs to, if the catalog has it. */
    private fun titleOf(videoId: String) = titles.find { it.str("id") == videoId.substringBefore(':') }

    private fun subtitlesFor(videoId: String): JsonObject {
        val list = (subtitles[videoId] ?: subtitles["*"].takeIf { titleOf(videoId) != null })?.jsonArray ?: JsonArray(emptyList())
        return buildJsonObject {
            put("subtitles", JsonArray(list.mapIndexed { i, e ->
                val sub = e.jsonObject
                buildJsonObject {
                    put("id", "${videoId.replace(':', '-')}-${i + 1}"); put("lang", sub.str("lang"))
                    put("url", "https://opensubtitles-v3.strem.io/files/${sub.str("file")}"); put("SubEncoding", "UTF-8")
                }
            }))
        }
    }

    private fun streamsFor(videoId: String): JsonObject {
        val title = titleOf(videoId)
        val list = (streams[videoId] ?: streams["*"].takeIf { title != null })?.jsonArray ?: JsonArray(emptyList())
        val parts = videoId.split(':')
        val label = title?.str("name") + if (parts.size == 3) " S%02dE%02d".format(parts[1].toInt(), parts[2].toInt()) else ""
        return buildJsonObject {
            put("streams", JsonArray(list.map { e ->
                val s = e.jsonObject
                buildJsonObject {
                    put("name", s.str("name")); put("title", s.str("title")!!.replace("{title}", label))
                    put("url", "https://$STREAMS_HOST/video/${s.str("file")}")
                    put("behaviorHints", buildJsonObject { put("bingeGroup", "stand-in-" + s.str("file")) })
                }
            }))
        }
    }

    /**
     * A stream's `<name>.m3u8` whose `<name>/` the stand-in has in [vod]: an HLS master playlist of
     * [VOD_SEGMENTS] segments of silent MP3 ([IptvStandIn.silence]) in each audio language, and a
     * WebVTT track per language, made from the OpenSubtitles stand-in's file of that language.
     * Every other file answers 404, as the 1080p links do.
     */
    private fun video(path: List<String>): MockResponse? {
        val name = path[0].removeSuffix(".m3u8")
        if (name !in vod) return null
        val seconds = IptvStandIn.SEGMENT_MS / 1000.0
        val hls = "application/vnd.apple.mpegurl"
        val file = path.getOrNull(1)
        return when {
            path.size == 1 -> IptvStandIn.text(buildString {
                append("#EXTM3U\n#EXT-X-VERSION:3\n")
                // The first language is the main stream's own audio (no URI), the others renditions of their own.
                for ((i, lang) in languages.entries.withIndex()) {
                    val uri = if (i == 0) ",DEFAULT=YES" else ",URI=\"$name/${lang.key}.m3u8\""
                    append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"audio\",LANGUAGE=\"${lang.key}\",NAME=\"${lang.value}\",AUTOSELECT=YES$uri\n")
                    append("#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",LANGUAGE=\"${lang.key}\",NAME=\"${lang.value}\",AUTOSELECT=YES,URI=\"$name/${lang.key}.vtt.m3u8\"\n")
                }
                append("#EXT-X-STREAM-INF:BANDWIDTH=8000,CODECS=\"mp4a.6B\",AUDIO=\"audio\",SUBTITLES=\"subs\"\n$name/${languages.keys.first()}.m3u8\n")
            }, hls)
            path.size == 3 && path[2].removeSuffix(".mp3").toIntOrNull() in 0 until VOD_SEGMENTS -> IptvStandIn.silence()
            path.size != 2 || file!!.substringBefore('.') !in languages -> null
            file.endsWith(".vtt.m3u8") -> IptvStandIn.text("#EXTM3U\n#EXT-X-TARGETDURATION:${VOD_SEGMENTS * seconds}\n#EXT-X-PLAYLIST-TYPE:VOD\n" +
                "#EXTINF:${VOD_SEGMENTS * seconds},\n${file.removeSuffix(".m3u8")}\n#EXT-X-ENDLIST\n", hls)
            file.endsWith(".m3u8") -> IptvStandIn.text(buildString {
                append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:${Math.ceil(seconds).toInt()}\n#EXT-X-PLAYLIST-TYPE:VOD\n")
                for (n in 0 until VOD_SEGMENTS) append("#EXTINF:$seconds,\n${file.removeSuffix(".m3u8")}/$n.mp3\n")
                append("#EXT-X-ENDLIST\n")
            }, hls)
            file.endsWith(".vtt") -> IptvStandIn.text("WEBVTT\n\n" + File(dir, "subtitles/${file.removeSuffix(".vtt")}.srt").readText()
                .replace(Regex("(\\d\\d:\\d\\d:\\d\\d),(\\d\\d\\d)"), "$1.$2"), "text/vtt")
            else -> null
        }
    }

    private fun ok(body: JsonElement) = jsonResponse(200, body)

    private fun strings(vararg values: String) = JsonArray(values.map { JsonPrimitive(it) })
}

/** A file of stubs/ as the response body, or null when there is none. */
fun file(f: File, contentType: String): MockResponse? =
    if (!f.isFile) null
    else MockResponse.Builder().code(200).setHeader("Content-Type", contentType).body(okio.Buffer().write(f.readBytes())).build()
