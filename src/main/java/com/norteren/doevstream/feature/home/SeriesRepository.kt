/*
 * Loads two series catalogs over HTTP and turns them into ContentItem lists. Both public methods
 * pass a fixed catalog address to fetch, which runs the request off the caller's thread and hands
 * a non-blank body to parse. parse maps the entries of the JSON "metas" array into items. A
 * failure at any step (bad status, empty body, network error or malformed JSON) is logged and
 * yields an empty list, so callers see an error the same way as an empty catalog.
 */
package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.ui.model.ContentItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

// ─── Repository ───────────────────────────────────────────────────────────────

class SeriesRepository {
    /**
     * One client per repository instance, reused by every fetch.
     */
    private val client = OkHttpClient()

    suspend fun getNewSeries(): List<ContentItem> =
        fetch("https://v3-cinemeta.strem.io/catalog/series/new.json")

    suspend fun getPopularSeries(): List<ContentItem> =
        fetch("https://v3-cinemeta.strem.io/catalog/series/top.json")

    /**
     * Runs on Dispatchers.IO because execute() blocks the thread until the response arrives.
     */
    private suspend fun fetch(url: String): List<ContentItem> = withContext(Dispatchers.IO) {
        try {
            val response = client.newCall(
                Request.Builder().url(url).build(),
            ).execute()
            // The body is read into a string once, before the status check, so it can be tested
            // for blankness and parsed.
            val body = response.body?.string()
            // A non-2xx status or a null or blank body ends the call with an empty list, and the
            // status code is logged.
            if (!response.isSuccessful || body.isNullOrBlank()) {
                SafeLog.w("SeriesRepository", "fetch($url) HTTP ${response.code}")
                return@withContext emptyList()
            }
            parse(body)
        } catch (e: Exception) {
            SafeLog.e("SeriesRepository", "fetch($url) error: ${e.message}")
            emptyList()
        }
    }

    private fun parse(json: String): List<ContentItem> {
        return try {
            // getJSONArray throws if "metas" is missing or not an array; the outer catch turns
            // that into an empty list.
            val metas = JSONObject(json).getJSONArray("metas")
            buildList {
                for (i in 0 until metas.length()) {
                    // Array entries that are not objects are skipped rather than failing the whole
                    // catalog.
                    val meta = metas.optJSONObject(i) ?: continue
                    val id = meta.optString("id")
                    val name = meta.optString("name")
                    // optString gives "" for a missing key, so entries lacking either id or name
                    // are dropped.
                    if (id.isBlank() || name.isBlank()) continue
                    add(
                        ContentItem(
                            id = id,
                            type = meta.optString("type").ifBlank { "series" },
                            name = name,
                            poster = meta.optString("poster").ifBlank { null },
                            background = meta.optString("background").ifBlank { null },
                            description = meta.optString("description").ifBlank { null },
                            year = meta.optString("year").ifBlank {
                                // year falls back to releaseInfo, and to null if both are blank;
                                // for example, year "" with releaseInfo "2019–2021" gives
                                // "2019–2021".
                                meta.optString("releaseInfo").ifBlank { null }
                            },
                            genres = emptyList(),
                            imdbRating = meta.optString("imdbRating").ifBlank { null },
                        ),
                    )
                }
            }.also { SafeLog.d("SeriesRepository", "parse: ${it.size} items") }
        } catch (e: Exception) {
            SafeLog.e("SeriesRepository", "parse failed: ${e.message}")
            emptyList()
        }
    }
}
