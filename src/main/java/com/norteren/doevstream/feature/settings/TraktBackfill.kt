package com.norteren.doevstream.feature.settings

/**
 * Plans a local→Trakt backfill diff.
 *
 * - [local]: locally-watched items.
 * - [traktShowsWithPlays]: shows that already have Trakt plays. Without a granular entry in
 *   [traktEpisodes] such a show is only recorded as seed-only, not backfilled per episode.
 * - [traktEpisodes]: granular map from show imdb id → set of (season, episode) the user has marked
 *   on Trakt. Lets us backfill per-episode without re-marking what's already there.
 * - [traktMovies]: set of movie imdb ids already on Trakt's watched list.
 */
internal fun planBackfill(
    local: List<LocalWatched>,
    traktShowsWithPlays: Set<String>,
    traktEpisodes: Map<String, Set<Pair<Int, Int>>>,
    traktMovies: Set<String>,
): BackfillPlan {
    // Items without season or episode are dropped entirely: neither backfilled nor recorded as
    // seed-only.
    val seedOnly = mutableSetOf<String>()
    val episodes = mutableListOf<LocalWatched>()
    for (item in local) {
        if (item.isMovie) continue
        val season = item.season ?: continue
        val ep = item.episode ?: continue
        val pertainingTrakt = traktEpisodes[item.imdbId]
        // A granular entry takes precedence over traktShowsWithPlays, so such a show gets a
        // per-episode diff.
        if (pertainingTrakt != null) {
            if (Pair(season, ep) in pertainingTrakt) continue
        } else if (item.imdbId in traktShowsWithPlays) {
            // Set, so many local episodes of one show add a single id.
            seedOnly.add(item.imdbId)
            continue
        }
        // Shows with neither granular data nor plays are backfilled in full.
        episodes.add(item)
    }
    val movies = local.filter { it.isMovie && it.imdbId !in traktMovies }
    return BackfillPlan(episodes = episodes, movies = movies, seedOnly = seedOnly)
}
