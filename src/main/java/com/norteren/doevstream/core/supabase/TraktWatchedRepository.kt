/*
 * Keeps a per-profile record of watched movies and episodes in the Supabase table "trakt_watched"
 * through Postgrest queries. Writes replace rows by deleting matching ones before inserting fresh
 * rows with plays = 1, and then drop the cached episode list held under "profileId|imdbId".
 * Per-show episode reads go through that short-lived cache, while bulk reads page through the
 * table 1000 rows at a time. mergeFromTrakt gathers the keys already stored, inserts only unseen
 * items in chunks and clears the whole cache. Every public method except fetchMirrorPage catches
 * failures and returns a failed Result, an empty value, false or -1.
 */
package com.norteren.doevstream.core.supabase

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class TraktWatchedRepository(private val supabase: SupabaseClient) {

    private val table = "trakt_watched"

    /**
     * Cached episode lists per profile and show, built with SHOW_READ_TTL_MS; the writers and
     * getForShow all use the key format "profileId|imdbId".
     */
    private val showReads = ShortLivedReads<List<TraktWatchedEpisodeRef>>(SHOW_READ_TTL_MS)

    /**
     * A failure gives null, which is distinct from the empty list returned for a show with no
     * watched episodes.
     */
    private suspend fun fetchForShow(profileId: String, imdbId: String): List<TraktWatchedEpisodeRef>? =
        runCatching {
            supabase.from(table).select(
                columns = Columns.list("season", "episode"),
            ) {
                filter {
                    eq("profile_id", profileId)
                    eq("imdb_id", imdbId)
                    eq("content_type", "episode")
                }
            }.decodeList<TraktWatchedEpisodeRef>()
        }.getOrNull()

    /**
     * Null season or episode becomes -1, so a movie gives "tt1|movie|-1|-1" and season 2 episode 5
     * gives "tt1|episode|2|5". The keys are only compared inside mergeFromTrakt.
     */
    private fun mirrorKey(imdb: String, type: String, season: Int?, episode: Int?) =
        "$imdb|$type|${season ?: -1}|${episode ?: -1}"

    /**
     * Fails the Result when no user is signed in. The row stores the session user's id, and userId
     * appears only in the error message. The cache entry for the show is dropped whether the write
     * succeeded or failed.
     */
    suspend fun addEpisode(
        userId: String, profileId: String, imdbId: String,
        season: Int, episode: Int, watchedAt: String,
    ): Result<Unit> = runCatching {
        val currentUser = supabase.auth.currentUserOrNull()
            ?: error("currentUserOrNull=null for userId=$userId imdbId=$imdbId s=$season e=$episode")
        // Deleting first means marking the same episode twice leaves one row, with the new time
        // and plays reset to 1.
        supabase.from(table).delete {
            filter {
                eq("profile_id", profileId)
                eq("imdb_id", imdbId)
                eq("content_type", "episode")
                eq("season", season)
                eq("episode", episode)
            }
        }
        insertRows(
            listOf(
                RemoteTraktWatched(
                    userId = currentUser.id,
                    profileId = profileId,
                    imdbId = imdbId,
                    contentType = "episode",
                    season = season,
                    episode = episode,
                    lastWatchedAt = watchedAt,
                    plays = 1,
                ),
            ),
        )
    }.also { showReads.invalidate("$profileId|$imdbId") }

    /**
     * Replaces the whole season's watched set with the given episodes, so an empty list clears the
     * season. When no user is signed in it returns success without writing anything. Unlike
     * addEpisode, the rows take the userId parameter.
     */
    suspend fun addEpisodes(
        userId: String, profileId: String, imdbId: String,
        season: Int, episodes: List<Int>, watchedAt: String,
    ): Result<Unit> = runCatching {
        supabase.auth.currentUserOrNull() ?: return@runCatching
        supabase.from(table).delete {
            filter {
                eq("profile_id", profileId)
                eq("imdb_id", imdbId)
                eq("content_type", "episode")
                eq("season", season)
            }
        }
        val rows = episodes.map { ep ->
            RemoteTraktWatched(
                userId = userId,
                profileId = profileId,
                imdbId = imdbId,
                contentType = "episode",
                season = season,
                episode = ep,
                lastWatchedAt = watchedAt,
                plays = 1,
            )
        }
        // Skips the insert call when there are no episodes, so only the season delete happens.
        if (rows.isNotEmpty()) insertRows(rows)
    }.also { showReads.invalidate("$profileId|$imdbId") }

    /**
     * Same delete-then-insert pattern as addEpisode, for one movie row with null season and
     * episode.
     */
    suspend fun addMovie(
        userId: String, profileId: String, imdbId: String, watchedAt: String,
    ): Result<Unit> = runCatching {
        val currentUser = supabase.auth.currentUserOrNull()
            ?: error("currentUserOrNull=null for userId=$userId imdbId=$imdbId")
        supabase.from(table).delete {
            filter {
                eq("profile_id", profileId)
                eq("imdb_id", imdbId)
                eq("content_type", "movie")
            }
        }
        insertRows(
            listOf(
                RemoteTraktWatched(
                    userId = currentUser.id,
                    profileId = profileId,
                    imdbId = imdbId,
                    contentType = "movie",
                    season = null,
                    episode = null,
                    lastWatchedAt = watchedAt,
                    plays = 1,
                ),
            ),
        )
    }.also { showReads.invalidate("$profileId|$imdbId") }

    private suspend fun insertRows(rows: List<RemoteTraktWatched>) {
        supabase.from(table).insert(rows)
    }

    /**
     * Decodes the single imdb_id column read by the movie scan in mergeFromTrakt.
     */
    @Serializable
    data class MirrorKey(@SerialName("imdb_id") val imdbId: String)

    /**
     * Errors are not caught here and reach the caller.
     */
    suspend fun fetchMirrorPage(
        profileId: String,
        imdbIds: List<String>,
        offset: Long,
        limit: Long,
    ): List<TraktMirrorRow> =
        supabase.from(table).select(
            columns = Columns.list("imdb_id", "content_type", "season", "episode", "last_watched_at"),
        ) {
            filter {
                eq("profile_id", profileId)
                isIn("imdb_id", imdbIds)
            }
            /**
             * Ordering by id keeps the pages consistent from one offset to the next.
             */
            order("id", Order.ASCENDING)
            /**
             * Postgrest ranges include both ends, so offset 0 with limit 500 asks for rows 0 to
             * 499.
             */
            range(offset, offset + limit - 1)
        }.decodeList<TraktMirrorRow>()

    /**
     * Groups the profile's watched (season, episode) pairs by imdb_id. A failure on any page
     * throws away what was collected so far and returns an empty map.
     */
    suspend fun getAllWatchedEpisodes(profileId: String): Map<String, Set<Pair<Int, Int>>> {
        val result = mutableMapOf<String, MutableSet<Pair<Int, Int>>>()
        var offset = 0L
        val pageSize = 1000L
        try {
            while (true) {
                val page = supabase.from(table).select(
                    columns = Columns.list("imdb_id", "season", "episode"),
                ) {
                    filter {
                        eq("profile_id", profileId)
                        eq("content_type", "episode")
                    }
                    range(offset, offset + pageSize - 1)
                }.decodeList<TraktWatchedEpisode>()
                // Rows without a season or an episode are skipped.
                page.forEach { row ->
                    val season = row.season ?: return@forEach
                    val episode = row.episode ?: return@forEach
                    result.getOrPut(row.imdbId) { mutableSetOf() }.add(Pair(season, episode))
                }
                // A page shorter than pageSize is the last one.
                if (page.size.toLong() < pageSize) break
                offset += pageSize
                // The page at offset 100000 is still read, and the loop stops at offset 101000.
                // That caps the read at 101 pages, or 101,000 rows.
                if (offset > 100_000L) break
            }
        } catch (_: Throwable) {
            return emptyMap()
        }
        // Copies each set out so the mutable sets don't escape.
        return result.mapValues { (_, eps) -> eps.toSet() }
    }

    /**
     * Reads every column of the profile's rows with the same paging and cap as
     * getAllWatchedEpisodes. Any failure returns an empty list.
     */
    suspend fun getAllWatchedRaw(profileId: String): List<RemoteTraktWatched> = runCatching {
        val all = mutableListOf<RemoteTraktWatched>()
        var offset = 0L
        val pageSize = 1000L
        while (true) {
            val page = supabase.from(table).select {
                filter { eq("profile_id", profileId) }
                range(offset, offset + pageSize - 1)
            }.decodeList<RemoteTraktWatched>()
            all += page
            if (page.size.toLong() < pageSize) break
            offset += pageSize
            if (offset > 100_000L) break
        }
        all
    }.getOrDefault(emptyList())

    /**
     * Uses the same key the writers invalidate, so the first read after a write goes back to the
     * table.
     */
    suspend fun getForShow(profileId: String, imdbId: String): List<TraktWatchedEpisodeRef> =
        showReads.get("$profileId|$imdbId", fallback = emptyList()) {
            fetchForShow(profileId, imdbId)
        }

    /**
     * Not cached, and it also returns last_watched_at for each episode.
     */
    suspend fun getForShowTimed(profileId: String, imdbId: String): List<TraktWatchedEpisodeTimedRef> =
        runCatching {
            supabase.from(table).select(
                columns = Columns.list("season", "episode", "last_watched_at"),
            ) {
                filter {
                    eq("profile_id", profileId)
                    eq("imdb_id", imdbId)
                    eq("content_type", "episode")
                }
            }.decodeList<TraktWatchedEpisodeTimedRef>()
        }.getOrDefault(emptyList())

    /**
     * Any movie row counts as watched. A failed query reports false.
     */
    suspend fun isMovieWatched(profileId: String, imdbId: String): Boolean =
        runCatching {
            supabase.from(table).select {
                filter {
                    eq("profile_id", profileId)
                    eq("imdb_id", imdbId)
                    eq("content_type", "movie")
                }
            }.decodeList<RemoteTraktWatched>().isNotEmpty()
        }.getOrDefault(false)

    /**
     * Returns how many rows were inserted: 0 for empty input or when no user is signed in, and -1
     * when anything throws.
     */
    suspend fun mergeFromTrakt(profileId: String, items: List<RemoteTraktWatched>): Int {
        if (items.isEmpty()) return 0
        return runCatching {
            // runCatching is inline, so this return exits mergeFromTrakt with 0 rather than just
            // the lambda.
            supabase.auth.currentUserOrNull() ?: return 0

            // Any item whose contentType is not "movie" is handled as an episode.
            val (movies, episodes) = items.partition { it.contentType == "movie" }

            val existing = HashSet<String>()
            // Movies already mirrored for this profile, read page by page
            if (movies.isNotEmpty()) {
                var offset = 0L
                while (true) {
                    val page = supabase.from(table).select(
                        columns = Columns.list("imdb_id"),
                    ) {
                        filter {
                            eq("profile_id", profileId)
                            eq("content_type", "movie")
                        }
                        // The range offset to offset+999 asks for 1000 rows, which matches the
                        // size check below.
                        range(offset, offset + 999)
                    }.decodeList<MirrorKey>()
                    page.forEach { existing.add(mirrorKey(it.imdbId, "movie", null, null)) }
                    if (page.size < 1000) break
                    offset += 1000L
                }
            }

            // Existing episode keys come from getForShow, once per distinct show, so they may be
            // served from the cache.
            episodes.map { it.imdbId }.distinct().forEach { imdbId ->
                getForShow(profileId, imdbId).forEach {
                    existing.add(mirrorKey(imdbId, "episode", it.season, it.episode))
                }
            }

            // Also removes duplicates within the incoming items, keeping the first item for each
            // key.
            val newRows = items
                .distinctBy { mirrorKey(it.imdbId, it.contentType, it.season, it.episode) }
                .filter { !existing.contains(mirrorKey(it.imdbId, it.contentType, it.season, it.episode)) }

            // If a later chunk fails, the chunks already inserted stay, and the call returns -1.
            newRows.chunked(500).forEach { chunk ->
                supabase.from(table).insert(chunk)
            }

            // Clears the whole cache because the merge may touch many shows at once.
            showReads.clear()
            newRows.size
        }.getOrDefault(-1)
    }

    /**
     * When no user is signed in, returns success without deleting anything. The cache entry for
     * the show is dropped in every case.
     */
    suspend fun removeEpisode(profileId: String, imdbId: String, season: Int, episode: Int) =
        runCatching {
            supabase.auth.currentUserOrNull() ?: return@runCatching
            supabase.from(table).delete {
                filter {
                    eq("profile_id", profileId)
                    eq("imdb_id", imdbId)
                    eq("content_type", "episode")
                    eq("season", season)
                    eq("episode", episode)
                }
            }
        }.also { showReads.invalidate("$profileId|$imdbId") }

    /**
     * Removes every episode row of the season for the show.
     */
    suspend fun removeSeason(profileId: String, imdbId: String, season: Int) =
        runCatching {
            supabase.auth.currentUserOrNull() ?: return@runCatching
            supabase.from(table).delete {
                filter {
                    eq("profile_id", profileId)
                    eq("imdb_id", imdbId)
                    eq("content_type", "episode")
                    eq("season", season)
                }
            }
        }.also { showReads.invalidate("$profileId|$imdbId") }

    companion object {
        const val SHOW_READ_TTL_MS = 30_000L
    }
}
