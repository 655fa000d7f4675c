package com.norteren.doevstream.feature.iptv.data

import android.util.JsonReader
import android.util.JsonToken
import java.io.IOException
import java.io.InputStreamReader
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Xtream Codes panel API client. One base URL (`http://host:port`) plus
 * credentials; the panel API is reached through `player_api.php`.
 * Live streams resolve to `…/live/{u}/{p}/{streamId}.ts|m3u8` playable URLs.
 *
 * The catalogue is enumerated (`get_live_streams` + `get_live_categories`)
 * with a streaming JsonReader. VOD/series are ignored.
 */
class XtreamClient(
    private val http: OkHttpClient,
    private val server: String,
    private val user: String,
    private val pass: String,
    private val userAgent: String?,
) {
    /** Normalised origin, e.g. `http://host:8000/` (path `/`, no query, no fragment). */
    val base: HttpUrl = normalise(server) ?: error("bad server address")

    private fun api(action: String?): Request {
        val b = base.newBuilder()
            .addPathSegment("player_api.php")
            .addQueryParameter("username", user)
            .addQueryParameter("password", pass)
        if (action != null) b.addQueryParameter("action", action)
        val rb = Request.Builder().url(b.build())
        userAgent?.let { rb.header("User-Agent", it) }
        return rb.build()
    }

    /** Validate creds + pick a working extension (`ts` or `m3u8`).
     *  [AuthException] = bad creds. */
    @Throws(IOException::class)
    fun login(): String {
        val req = api(null)  // no action → account info
        return http.newCall(req).execute().use { r ->
            if (!r.isSuccessful) throw IOException("HTTP ${r.code}")
            JsonReader(InputStreamReader(r.body.byteStream())).use { j ->
                var auth = false
                var formats = listOf<String>()
                j.beginObject()
                while (j.hasNext()) {
                    if (j.nextName() == "user_info") {
                        j.beginObject()
                        while (j.hasNext()) {
                            when (j.nextName()) {
                                "auth" -> auth = when (j.peek()) {
                                    JsonToken.NUMBER -> j.nextInt() == 1
                                    JsonToken.BOOLEAN -> j.nextBoolean()
                                    JsonToken.STRING -> j.nextString() == "1"
                                    else -> { j.skipValue(); false }
                                }
                                "allowed_output_formats" -> formats = readStrings(j)
                                else -> j.skipValue()
                            }
                        }
                        j.endObject()
                    } else j.skipValue()
                }
                // Checked only after the whole object is read, so a body with no user_info at all
                // also ends in AuthException.
                if (!auth) throw AuthException()
                // An empty format list (field absent or not an array) defaults to ts; m3u8 is
                // chosen only when the panel lists formats without ts, e.g. ["m3u8","rtmp"] gives
                // "m3u8" and ["ts","m3u8"] gives "ts".
                if (formats.isNotEmpty() && "ts" !in formats) "m3u8" else "ts"
            }
        }
    }

    /** `category_id` → `category_name`. */
    @Throws(IOException::class)
    fun categories(): Map<String, String> {
        val out = HashMap<String, String>()
        val req = api("get_live_categories")
        http.newCall(req).execute().use { r ->
            if (!r.isSuccessful) throw IOException("HTTP ${r.code}")
            JsonReader(InputStreamReader(r.body.byteStream())).use { j ->
                if (j.peek() != JsonToken.BEGIN_ARRAY) return out
                j.beginArray()
                while (j.hasNext()) {
                    var id: String? = null
                    var name: String? = null
                    j.beginObject()
                    while (j.hasNext()) {
                        when (j.nextName()) {
                            "category_id" -> id = str(j)
                            "category_name" -> name = str(j)
                            else -> j.skipValue()
                        }
                    }
                    j.endObject()
                    // Entries lacking an id or a name are dropped; a repeated id keeps the later
                    // name.
                    if (id != null && name != null) out[id] = name
                }
                j.endArray()
            }
        }
        return out
    }

    /**
     * Stream the full `get_live_streams` array with a streaming reader,
     * invoking [onStream] per live item. Returns how many were passed on.
     */
    @Throws(IOException::class)
    fun liveStreams(onStream: (XtreamStream) -> Unit): Int {
        val req = api("get_live_streams")
        http.newCall(req).execute().use { r ->
            if (!r.isSuccessful) throw IOException("HTTP ${r.code}")
            JsonReader(InputStreamReader(r.body.byteStream())).use { j ->
                if (j.peek() != JsonToken.BEGIN_ARRAY) return 0
                var kept = 0
                j.beginArray()
                while (j.hasNext()) {
                    var id: Long? = null; var name: String? = null; var type: String? = null
                    var icon: String? = null; var epg: String? = null; var cat: String? = null; var num = 0
                    j.beginObject()
                    while (j.hasNext()) {
                        when (j.nextName()) {
                            "stream_id" -> id = str(j)?.toLongOrNull()
                            "name" -> name = str(j)
                            "stream_type" -> type = str(j)
                            "stream_icon" -> icon = str(j)
                            "epg_channel_id" -> epg = str(j)
                            "category_id" -> cat = str(j)
                            "num" -> num = str(j)?.toIntOrNull() ?: 0
                            else -> j.skipValue()
                        }
                    }
                    j.endObject()
                    // A missing stream_type is taken as live; only an explicit other type such as
                    // movie is dropped.
                    val isLive = type == null || type == "live"
                    if (id != null && name != null && isLive) {
                        // Only http(s) icons and non-blank EPG ids are kept; the rest become null.
                        onStream(
                            XtreamStream(
                                streamId = id, name = name,
                                icon = icon?.takeIf { it.startsWith("http") },
                                epgChannelId = epg?.takeIf { it.isNotBlank() },
                                categoryId = cat, num = num,
                            )
                        )
                        kept++
                    }
                }
                j.endArray()
                // Counts only the items handed to onStream, not every array element.
                return kept
            }
        }
    }

    /** A live stream's final playable URL (`…/live/{u}/{p}/{id}.{ext}`). */
    fun liveUrl(streamIdWithExt: String): String =
        base.newBuilder()
            .addPathSegment("live").addPathSegment(user).addPathSegment(pass)
            .addPathSegment(streamIdWithExt)
            .build().toString()

    /** The Xtream XMLTV guide URL. */
    fun xmltvUrl(): String =
        base.newBuilder().addPathSegment("xmltv.php")
            .addQueryParameter("username", user)
            .addQueryParameter("password", pass)
            .build().toString()

    /** Thrown for a definitive credential refusal. */
    class AuthException : IOException("Xtream login refused")

    private fun readStrings(j: JsonReader): List<String> {
        // A non-array value is consumed so the enclosing object can still be read.
        if (j.peek() != JsonToken.BEGIN_ARRAY) { j.skipValue(); return emptyList() }
        val out = ArrayList<String>(); j.beginArray(); while (j.hasNext()) str(j)?.let(out::add); j.endArray(); return out
    }

    /**
     * Numbers and booleans are coerced to strings because panels send ids and flags either way;
     * objects and arrays are skipped so the reader stays on the next name.
     */
    private fun str(j: JsonReader): String? = when (j.peek()) {
        JsonToken.STRING, JsonToken.NUMBER -> j.nextString()
        JsonToken.BOOLEAN -> j.nextBoolean().toString()
        JsonToken.NULL -> { j.nextNull(); null }
        else -> { j.skipValue(); null }
    }

    companion object {
        fun normalise(server: String): HttpUrl? {
            val t = server.trim().trim('/')
            val with = if (t.startsWith("http://") || t.startsWith("https://")) t else "http://$t"
            val url = try {
                with.toHttpUrl()
            } catch (_: IllegalArgumentException) {
                null
            } ?: return null
            // The path, query and fragment are reset, so a pasted full URL keeps only its scheme,
            // host and port.
            return url.newBuilder()
                .encodedPath("/")
                .encodedQuery(null)
                .fragment(null)
                .build()
        }
    }
}
