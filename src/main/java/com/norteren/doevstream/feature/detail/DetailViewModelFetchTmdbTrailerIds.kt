/*
 * Resolves an IMDB id to a TMDB id through the find endpoint, then requests that title's videos
 * limited to the languages TrailerRanking picks for the user. Only YouTube entries with a key are
 * kept, ranked, and split into user-language trailers and the rest. Each early exit and each
 * exception yields the EMPTY value.
 */
package com.norteren.doevstream.feature.detail

import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.model.TmdbVideo
import com.norteren.doevstream.core.network.rank.TrailerRanking
import com.google.gson.JsonParser
import okhttp3.Request

/**
 * Pull every YouTube video for this IMDB title from TMDB, rank them with
 * [TrailerRanking] and split their keys into two buckets:
 *
 *   - native: trailers whose [language][TrailerRanking.languageCode]
 *     matches the user's language ([lang]).
 *   - english: every other ranked video.
 *
 * Both buckets are de-duplicated by [TmdbVideo.key].
 *
 * Returns [DetailViewModel.TmdbTrailerIds.EMPTY] if anything goes wrong.
 */
internal suspend fun DetailViewModel.fetchTmdbTrailerIds(
    imdbId: String?,
    type: String,
    lang: String,
): DetailViewModel.TmdbTrailerIds {
    return try {
        // A null or blank id returns before any network call.
        if (imdbId.isNullOrBlank()) return DetailViewModel.TmdbTrailerIds.EMPTY
        val findUrl = "https://api.themoviedb.org/3/find/$imdbId?external_source=imdb_id&api_key=$tmdbApiKey"
        val findReq = Request.Builder().url(findUrl).build()
        val findResp = httpClient.newCall(findReq).execute()
        val findBody = findResp.use { it.body?.string() } ?: return DetailViewModel.TmdbTrailerIds.EMPTY
        val findJson = JsonParser.parseString(findBody).asJsonObject

        // Any type other than "series" maps to the movie endpoint and the movie results key.
        val tmdbType = if (type == "series") "tv" else "movie"
        val resultsKey = if (type == "series") "tv_results" else "movie_results"
        val results = findJson.getAsJsonArray(resultsKey)
        if (results == null || results.size() == 0) return DetailViewModel.TmdbTrailerIds.EMPTY
        // Only the first find match is used, and a missing id ends with no trailers.
        val tmdbId = results[0].asJsonObject.get("id")?.asInt ?: return DetailViewModel.TmdbTrailerIds.EMPTY

        // Ask TMDB for the video list in the user's language, plus the
        // extra video languages TrailerRanking includes.
        val tmdbLangTag = TrailerRanking.tmdbLanguage(lang)
        val includeLangs = TrailerRanking.includeVideoLanguages(lang)
        val videosUrl =
            "https://api.themoviedb.org/3/$tmdbType/$tmdbId/videos" +
                "?api_key=$tmdbApiKey&language=$tmdbLangTag&include_video_language=$includeLangs"

        val videosReq = Request.Builder().url(videosUrl).build()
        val videosResp = httpClient.newCall(videosReq).execute()
        val videosBody = videosResp.use { it.body?.string() } ?: return DetailViewModel.TmdbTrailerIds.EMPTY
        val videosJson = JsonParser.parseString(videosBody).asJsonObject
        val vArray = videosJson.getAsJsonArray("results") ?: return DetailViewModel.TmdbTrailerIds.EMPTY

        val rawVideos = mutableListOf<TmdbVideo>()
        // Entries lacking a key or site, or whose site is not exactly "YouTube", are dropped
        // before ranking.
        for (i in 0 until vArray.size()) {
            val obj = vArray[i].asJsonObject
            val key = obj.get("key")?.asString?.takeIf { it.isNotBlank() } ?: continue
            val site = obj.get("site")?.asString ?: continue
            if (site != "YouTube") continue
            // A missing id falls back to the key, and missing name and type become empty strings.
            // A missing or JSON-null official flag counts as false, while a missing or null
            // iso_639_1 stays null.
            rawVideos.add(
                TmdbVideo(
                    id = obj.get("id")?.asString ?: key,
                    key = key,
                    name = obj.get("name")?.asString ?: "",
                    site = site,
                    type = obj.get("type")?.asString ?: "",
                    official = obj.get("official")?.takeIf { !it.isJsonNull }?.asBoolean ?: false,
                    iso639_1 = obj.get("iso_639_1")?.takeIf { !it.isJsonNull }?.asString,
                ),
            )
        }

        // Ranking happens before bucketing, so each bucket keeps the ranked order of its members.
        val ranked = TrailerRanking.rank(rawVideos, lang)
        val target = TrailerRanking.tmdbLanguage(lang)
        val nativeBucket = mutableListOf<TmdbVideo>()
        val englishBucket = mutableListOf<TmdbVideo>()
        for (v in ranked) {
            // A video goes to the native bucket only if its type is "Trailer" and its language
            // code equals the TMDB language tag. For a German user, a German "Teaser" lands in
            // rest.
            if (v.type == "Trailer" && with(TrailerRanking) { v.languageCode() } == target) nativeBucket.add(v)
            else englishBucket.add(v)
        }

        // distinct keeps the first occurrence, so a repeated key stays at its best-ranked place.
        // The same key can still appear in both lists.
        DetailViewModel.TmdbTrailerIds(
            inUserLanguage = nativeBucket.map { it.key }.distinct(),
            rest = englishBucket.map { it.key }.distinct(),
        )
    } catch (e: Exception) {
        // Parse failures also end here, such as a body that is not a JSON object or an id that is
        // not an integer.
        SafeLog.e("DETAIL", "TMDB trailer fetch failed: ${e.message}")
        DetailViewModel.TmdbTrailerIds.EMPTY
    }
}
