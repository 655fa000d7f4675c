/*
 * buildAll keeps each visible title's newest history entry, hands movies to movieCard and shows to
 * seriesCard, then appends Trakt-only shows. Both series paths use nextEpisode, which walks the
 * meta's episodes in season order past the last watched pair and skips any pair in the merged
 * local and Trakt set. percentOf and isFinished read one progress ratio, so the 90 threshold
 * decides between a resume card and a next-episode lookup.
 */
package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.network.model.MetaFull
import com.norteren.doevstream.core.supabase.TraktWatchedEpisodeTimedRef
import com.norteren.doevstream.core.ui.model.ContentItem

/**
 * Builds the Continue Watching row: one card per title, newest first. A movie or episode stopped
 * part-way is resumed; a finished episode gives way to the next one the series has (per its meta);
 * finished movies and series with nothing left drop out. Shows watched on Trakt only (no local
 * history) get their next episode after the last one watched there.
 */
class ContinueWatchingBuilder(
    private val fetchSeriesMeta: suspend (cinemetaBase: String, imdbId: String) -> MetaFull? = { _, _ -> null },
    /** The label under a card, such as "42% watched". */
    private val percentLabel: (Int) -> String = { "$it%" },
) {
    suspend fun buildAll(
        history: List<WatchHistoryEntity>,
        visibleIds: Set<String>,
        traktConnected: Boolean,
        cinemetaBase: String,
        traktWatched: Map<String, Set<Pair<Int, Int>>>,
        mirror: CwMirror,
    ): List<ContentItem> {
        // Episode ids of one show share a title id, so they land in one group and maxBy keeps the
        // most recent: S1E2 at time 100 and S1E3 at time 200 leave only S1E3 to decide the card.
        val byTitle = history.filter { cwTitleId(it.id) in visibleIds }
            .groupBy { cwTitleId(it.id) }
            .mapValues { (_, entries) -> entries.maxBy { it.lastWatchedAt } }
            .values.sortedByDescending { it.lastWatchedAt }
        val items = byTitle.mapNotNull { entry ->
            val titleId = cwTitleId(entry.id)
            if (entry.type == "movie") movieCard(entry, traktConnected, mirror)
            else {
                // A set plus a list gives a set, so pairs reported twice collapse; the mirror is
                // asked only while Trakt is connected.
                val watched = traktWatched[titleId].orEmpty() +
                    if (traktConnected) mirror.episodesOf(titleId).watchedPairs() else emptyList()
                seriesCard(titleId, entry, cinemetaBase, watched)
            }
        }
        // Titles watched on Trakt only, after the local ones.
        val local = byTitle.map { cwTitleId(it.id) }.toSet()
        // A show gets here only when visible, absent from local history and keyed in traktWatched;
        // with Trakt disconnected this stays empty.
        val traktOnly = if (!traktConnected) emptyList() else (visibleIds - local).filter { it in traktWatched }.mapNotNull { id ->
            val watched = traktWatched[id].orEmpty() + mirror.episodesOf(id).watchedPairs()
            // Pairs order by season, then episode, so (2,1) beats (1,10); an empty merged set
            // gives no card.
            val last = watched.maxWithOrNull(compareBy({ it.first }, { it.second })) ?: return@mapNotNull null
            val meta = fetchSeriesMeta(cinemetaBase, id) ?: return@mapNotNull null
            nextEpisode(meta, last, watched)?.let { (s, e) -> meta.card(id, s, e, 0) }
        }
        return items + traktOnly
    }

    private suspend fun movieCard(entry: WatchHistoryEntity, traktConnected: Boolean, mirror: CwMirror): ContentItem? {
        // && short-circuits, so the mirror is consulted only while connected.
        if (isFinished(entry) || (traktConnected && mirror.isMovieWatched(entry.id))) return null
        val percent = percentOf(entry)
        return ContentItem(
            id = entry.id, type = "movie", name = entry.title,
            poster = entry.posterUrl, background = entry.backdropUrl,
            description = percentLabel(percent), progressPercent = percent,
        )
    }

    private suspend fun seriesCard(
        titleId: String,
        entry: WatchHistoryEntity,
        cinemetaBase: String,
        watched: Set<Pair<Int, Int>>,
    ): ContentItem? {
        // An unfinished entry resumes its own stored episode, even when Trakt already marks later
        // episodes watched.
        if (!isFinished(entry)) {
            val percent = percentOf(entry)
            return ContentItem(
                id = titleId, type = entry.type, name = entry.title,
                poster = entry.posterUrl, background = entry.backdropUrl,
                description = episodeLabel(entry.season, entry.episode) + " • " + percentLabel(percent),
                progressPercent = percent,
            )
        }
        // Meta is fetched only after a finished episode; no meta means no card.
        val meta = fetchSeriesMeta(cinemetaBase, titleId) ?: return null
        // The finished pair joins watched and only strictly later pairs qualify: finishing S1E10,
        // the season's last, moves on to S2E1 unless that is watched too.
        val (s, e) = nextEpisode(meta, entry.season to entry.episode, watched + (entry.season to entry.episode)) ?: return null
        return meta.card(titleId, s, e, 0).copy(
            poster = meta.poster ?: entry.posterUrl,
            background = meta.background ?: entry.backdropUrl,
        )
    }

    /** The first episode after [after] (season 0 specials left out) not in [watched]. */
    private fun nextEpisode(meta: MetaFull, after: Pair<Int, Int>, watched: Set<Pair<Int, Int>>): Pair<Int, Int>? =
        meta.videos.orEmpty()
            .map { it.season to (it.number ?: it.episode) }
            .filter { it.first > 0 }
            .distinct()
            .sortedWith(compareBy({ it.first }, { it.second }))
            .firstOrNull { (s, e) -> (s > after.first || (s == after.first && e > after.second)) && (s to e) !in watched }

    // The card's id is the show's, not the episode's; the label names the chosen episode.
    private fun MetaFull.card(titleId: String, season: Int, episode: Int, percent: Int) = ContentItem(
        id = titleId, type = type, name = name, poster = poster, background = background,
        description = episodeLabel(season, episode), progressPercent = percent,
    )

    private fun List<TraktWatchedEpisodeTimedRef>.watchedPairs(): List<Pair<Int, Int>> =
        mapNotNull { ref -> ref.season?.let { s -> ref.episode?.let { e -> s to e } } }

    private fun episodeLabel(season: Int, episode: Int) = "S${season}E$episode"

    // Truncating integer percent: 2,700,000 of 5,400,000 ms gives 50; progress past the end clamps
    // to 100, and a zero duration gives 0 rather than dividing.
    private fun percentOf(entry: WatchHistoryEntity): Int =
        if (entry.durationMs > 0) (entry.progressMs * 100 / entry.durationMs).toInt().coerceIn(0, 100) else 0

    private companion object {
        /** At 90 % a title counts as watched. */
        const val FINISHED_PERCENT = 90

        /**
         * Same truncated ratio, unclamped: 89.9 % reads as 89 and still resumes; an entry with no
         * duration never finishes.
         */
        fun isFinished(entry: WatchHistoryEntity) =
            entry.durationMs > 0 && entry.progressMs * 100 / entry.durationMs >= FINISHED_PERCENT
    }
}
