package com.norteren.doevstream.core.network.rank

import com.norteren.doevstream.core.network.model.TmdbVideo

/**
 * Orders the raw list of TMDB videos so the best trailer comes first.
 *
 * The heuristic optimizes for "a trailer actually related to this title", in
 * descending priority:
 *  1. Trailer   -- never a featurette/teaser/promo/clip/etc.
 *  2. Language  -- the user's own language wins over a foreign-language video,
 *                  even an official one in English.
 *  3. Official  -- among same-type+language candidates, TMDB-flagged official wins.
 *  4. English   -- final tiebreaker.
 */
object TrailerRanking {

    /**
     * Boolean keys sort false first, so each "not X" key puts the matching videos ahead. The sort
     * is stable, so ties keep TMDB's order.
     */
    fun rank(videos: List<TmdbVideo>, userLanguage: String?): List<TmdbVideo> {
        val userLang = tmdbLanguage(userLanguage)
        return videos
            .asSequence()
            .sortedWith(
                compareBy<TmdbVideo>(
                    { notTrailerKey(it) },
                    { languageMismatchKey(userLang, it) },
                    { notOfficialKey(it) },
                    { notEnglishKey(it) },
                ),
            )
            .toList()
    }

    /** The normalized user language, falling back to English when it is blank. */
    fun tmdbLanguage(userLanguage: String?): String {
        val normalizedUserLanguage = StreamRanking.normalizeLanguage(userLanguage.orEmpty())
        return normalizedUserLanguage.ifBlank { "en" }
    }

    /**
     * A null language gives an empty code. Only the first two letters count, so "EN-us" becomes
     * "en".
     */
    fun TmdbVideo.languageCode(): String = language?.lowercase()?.take(2).orEmpty()

    private fun notTrailerKey(v: TmdbVideo): Comparable<*> = v.type != "Trailer"
    private fun languageMismatchKey(userLang: String, v: TmdbVideo): Comparable<*> = v.languageCode() != userLang
    private fun notOfficialKey(v: TmdbVideo): Comparable<*> = !v.official
    private fun notEnglishKey(v: TmdbVideo): Comparable<*> = v.languageCode() != "en"

    /** Comma-separated video language filter: the user's language, English and "null". */
    fun includeVideoLanguages(userLanguage: String?): String {
        val userLanguage = tmdbLanguage(userLanguage)
        // English is already the user's language here, so it is listed only once.
        if (userLanguage == "en") return "en,null"
        return "$userLanguage,en,null"
    }
}
