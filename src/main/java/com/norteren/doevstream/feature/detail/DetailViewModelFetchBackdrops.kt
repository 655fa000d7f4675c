/*
 * Looks up a title on TMDB by its IMDB id, then loads that title's image list and publishes up to
 * eight full-size backdrop URLs into the view model's state. Any exception, missing field or empty
 * result leaves the state unchanged.
 */
package com.norteren.doevstream.feature.detail

import com.norteren.doevstream.core.network.SafeLog
import com.google.gson.JsonParser
import kotlinx.coroutines.flow.update
import okhttp3.Request

internal suspend fun DetailViewModel.fetchBackdrops(imdbId: String, type: String) {
    try {
        val apiKey = tmdbApiKey
        val findUrl = "https://api.themoviedb.org/3/find/$imdbId?external_source=imdb_id&api_key=$apiKey"
        val req = Request.Builder().url(findUrl).build()
        val resp = httpClient.newCall(req).execute()
        // The response is closed by use before parsing, and a null body ends the lookup with no
        // state change.
        val body = resp.use { it.body?.string() } ?: return
        val json = JsonParser.parseString(body).asJsonObject
        // Any type other than "series" is treated as a movie, both for the path segment and for
        // the results key.
        val mediaKind = if (type == "series") "tv" else "movie"
        val key = if (type == "series") "tv_results" else "movie_results"
        val results = json.getAsJsonArray(key) ?: return
        if (results.size() == 0) return
        // Only the first match is used.
        val tmdbId = results[0].asJsonObject.get("id") ?: return

        val imagesUrl = "https://api.themoviedb.org/3/$mediaKind/${tmdbId.asInt}/images?include_image_language=en,null&api_key=$apiKey"
        val imgReq = Request.Builder().url(imagesUrl).build()
        val imgResp = httpClient.newCall(imgReq).execute()
        val imgBody = imgResp.use { it.body?.string() } ?: return
        val imgJson = JsonParser.parseString(imgBody).asJsonObject
        val backdrops = imgJson.getAsJsonArray("backdrops") ?: return
        val paths = mutableListOf<String>()
        // Entries with a missing or blank file_path are skipped rather than counted, so up to
        // eight usable paths are kept even when earlier entries lack one.
        for (i in 0 until backdrops.size()) {
            val path = backdrops[i].asJsonObject.get("file_path")?.asString
                ?.takeIf { it.isNotBlank() } ?: continue
            paths.add("https://image.tmdb.org/t/p/w1280$path")
            if (paths.size >= 8) break
        }
        // An empty list keeps whatever backdrops the state already held instead of clearing them.
        if (paths.isNotEmpty()) {
            _state.update { it.copy(backdrops = paths) }
        }
    } catch (e: Exception) {
        SafeLog.e("DETAIL", "fetchBackdrops failed: ${e.message}")
    }
}
