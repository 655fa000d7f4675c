package com.norteren.doevstream.core.network

import com.norteren.doevstream.core.network.api.TmdbService
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException

/**
 * Looks up a title's name, overview and genres in a profile's language on TMDB, by IMDb id.
 * Answers (including "TMDB has nothing") are cached per language for the process; failures are
 * not, so a later call retries.
 */
class ContentLocalizationRepository(
    private val tmdbService: TmdbService,
) {
    private val cache = ConcurrentHashMap<String, Result>()

    private sealed interface Result {
        data class Found(val content: LocalizedContent) : Result
        data object Missing : Result
    }

    /**
     * The localized texts of [imdbId] ("tt…"; an episode id counts as its show) in [language]
     * (a profile code "de" or a TMDB locale "de-DE"), or null when TMDB has no such title or the
     * lookup fails. [type] "series" (or "tv"/"show") looks for a show first, anything else for a
     * movie first.
     */
    suspend fun localize(imdbId: String, type: String, language: String): LocalizedContent? {
        val id = imdbId.substringBefore(':')
        if (!id.startsWith("tt")) return null
        val lang = normalizeTmdbLanguage(language)
        val key = "$lang|$id"
        when (val cached = cache[key]) {
            is Result.Found -> return cached.content
            Result.Missing -> return null
            null -> {}
        }
        return try {
            val found = tmdbService.findByExternalId(id)
            val wantsShow = type.lowercase() in SHOW_TYPES
            val showId = found.tvResults.firstOrNull()?.id
            val movieId = found.movieResults.firstOrNull()?.id
            val content = when {
                wantsShow && showId != null -> show(showId, lang)
                movieId != null -> movie(movieId, lang)
                showId != null -> show(showId, lang)
                else -> null
            }
            cache[key] = if (content != null) Result.Found(content) else Result.Missing
            content
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SafeLog.w(TAG, "localize $id ($lang) failed: ${e.message}")
            null
        }
    }

    private suspend fun show(tmdbId: Int, lang: String): LocalizedContent =
        tmdbService.getTvDetails(tmdbId, lang).let { d ->
            localized(d.name, d.overview, d.genres.map { it.name })
        }

    private suspend fun movie(tmdbId: Int, lang: String): LocalizedContent =
        tmdbService.getMovieDetails(tmdbId, lang).let { d ->
            localized(d.title, d.overview, d.genres.map { it.name })
        }

    private fun localized(name: String?, overview: String?, genres: List<String>) = LocalizedContent(
        name = name?.takeIf { it.isNotBlank() },
        overview = overview?.takeIf { it.isNotBlank() },
        genres = genres.filter { it.isNotBlank() },
    )

    companion object {
        private const val TAG = "ContentLocalization"
        private val SHOW_TYPES = setOf("series", "tv", "show", "tvshow")

        /**
         * TMDB locale of a profile language code: "pt" gives "pt-BR", "de" gives "de-DE"; a
         * blank code gives "en-US"; anything else (e.g. an already full "en-GB") passes through.
         */
        fun normalizeTmdbLanguage(code: String): String = when (code.trim()) {
            "", "en" -> "en-US"
            "de" -> "de-DE"
            "fr" -> "fr-FR"
            "es" -> "es-ES"
            "it" -> "it-IT"
            "pt" -> "pt-BR"
            "nl" -> "nl-NL"
            "ru" -> "ru-RU"
            "ja" -> "ja-JP"
            "ko" -> "ko-KR"
            "zh" -> "zh-CN"
            "ar" -> "ar-SA"
            "tr" -> "tr-TR"
            "pl" -> "pl-PL"
            "hi" -> "hi-IN"
            else -> code.trim()
        }
    }
}
