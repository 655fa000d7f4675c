package com.norteren.doevstream.core.network

import com.norteren.doevstream.core.network.api.TmdbService
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Decides whether a title suits a kids profile from its US rating on TMDB: the movie
 * certification ("PG") or the TV rating ("TV-Y7"), checked against a [KidsBand].
 *
 * Ratings are kept in memory and in [store] for [RatingCacheStore.TTL_MS]. A title TMDB does not
 * know, or knows without a US rating, is cached with an empty rating and is never kid-safe. A
 * failed lookup is not cached, so the next call asks again; until then the title counts as unsafe.
 */
class ContentRatingRepository(
    private val tmdbService: TmdbService,
    private val store: RatingCacheStore,
) {
    private val ratings = ConcurrentHashMap<String, RatingCacheEntry>()
    private val loadLock = Mutex()
    @Volatile private var loaded = false

    /** True when the title [imdbId] (an episode id "tt…:s:e" counts as its show) suits [band]. */
    suspend fun isKidSafe(imdbId: String, band: KidsBand): Boolean {
        val entry = ratingOf(imdbId) ?: return false
        return when (entry.mediaType) {
            MOVIE -> band.allowsMovieCert(entry.cert)
            TV -> band.allowsTvRating(entry.cert)
            else -> false
        }
    }

    private suspend fun ratingOf(rawId: String): RatingCacheEntry? {
        val imdbId = rawId.substringBefore(':')
        if (!imdbId.startsWith("tt")) return null
        loadStore()
        val now = System.currentTimeMillis()
        ratings[imdbId]?.takeIf { now - it.cachedAt < RatingCacheStore.TTL_MS }?.let { return it }
        val fresh = fetch(imdbId) ?: return null
        ratings[imdbId] = fresh
        runCatching { store.save(fresh) }
        return fresh
    }

    // The persisted ratings are read once per process; a failed read leaves the memory empty.
    private suspend fun loadStore() {
        if (loaded) return
        loadLock.withLock {
            if (loaded) return
            runCatching { store.loadAll() }.getOrNull()?.forEach { ratings.putIfAbsent(it.imdbId, it) }
            loaded = true
        }
    }

    private suspend fun fetch(imdbId: String): RatingCacheEntry? = try {
        val found = tmdbService.findByExternalId(imdbId)
        val movie = found.movieResults.firstOrNull()
        val show = found.tvResults.firstOrNull()
        when {
            movie != null -> {
                // Adult titles carry no MPA rating; they are never kid-safe.
                val cert = if (movie.adult) "" else usMovieCert(movie.id)
                RatingCacheEntry(imdbId, movie.id, MOVIE, cert)
            }
            show != null -> {
                val rating = tmdbService.getTvContentRatings(show.id).results
                    .firstOrNull { it.country == "US" }?.rating.orEmpty()
                RatingCacheEntry(imdbId, show.id, TV, rating)
            }
            else -> RatingCacheEntry(imdbId, null, null, "")
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        SafeLog.w(TAG, "rating lookup failed for $imdbId: ${e.message}")
        null
    }

    // The theatrical (type 3) certification wins, then any other non-blank US certification.
    private suspend fun usMovieCert(tmdbId: Int): String {
        val us = tmdbService.getMovieReleaseDates(tmdbId).results
            .firstOrNull { it.country == "US" }?.releaseDates.orEmpty()
            .filter { it.certification.isNotBlank() }
        return (us.firstOrNull { it.type == 3 } ?: us.firstOrNull())?.certification?.trim().orEmpty()
    }

    private companion object {
        const val TAG = "ContentRating"
        const val MOVIE = "movie"
        const val TV = "tv"
    }
}
