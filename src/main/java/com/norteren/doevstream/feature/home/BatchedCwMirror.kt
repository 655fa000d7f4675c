package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.supabase.TraktMirrorRow
import com.norteren.doevstream.core.supabase.TraktWatchedEpisodeTimedRef
import java.util.concurrent.CancellationException

/**
 * Mirror bulk do Continue Watching: [load] busca filmes e episódios vistos em chunks de até
 * [CHUNK_SIZE] ids, e as leituras por item viram lookups locais.
 */
class BatchedCwMirror private constructor(
    private val episodes: Map<String, List<TraktWatchedEpisodeTimedRef>>,
    private val movies: Set<String>
) : CwMirror {

    /**
     * These are in-memory lookups. Ids from a failed chunk read as not watched and as having no
     * episodes.
     */
    override suspend fun isMovieWatched(movieId: String): Boolean = movieId in movies
    override suspend fun episodesOf(showId: String): List<TraktWatchedEpisodeTimedRef> =
        episodes[showId].orEmpty()

    companion object {
        const val CHUNK_SIZE = 150
        /** Linhas por página; paginar por offset enquanto a página vier cheia. */
        const val PAGE_SIZE = 1000L

        /**
         * Carrega filmes vistos e episódios vistos de todos os [ids] em chunks.
         *
         * Se um chunk falhar, `runCatching` o descarta e os ids dele simplesmente não
         * aparecem no mapa; cancelamentos são repassados.
         */
        suspend fun load(
            ids: Collection<String>,
            chunkSize: Int = CHUNK_SIZE,
            pageSize: Long = PAGE_SIZE,
            fetchPage: suspend (batch: List<String>, offset: Long, limit: Long) ->
                List<TraktMirrorRow>
        ): BatchedCwMirror {
            val episodes = HashMap<String, MutableList<TraktWatchedEpisodeTimedRef>>()
            val movies = HashSet<String>()
            // With 320 ids and chunkSize 150, three chunks of 150, 150 and 20 are fetched. Empty
            // ids make no request and give an empty mirror.
            for (batch in ids.toList().chunked(chunkSize)) {
                // If any page fails, the rows already fetched for that chunk are dropped as well.
                val rows = runCatching {
                    buildList {
                        var offset = 0L
                        // Always fetches at least one page, and continues while pages come back
                        // full. With 2300 rows and pageSize 1000, the offsets are 0, 1000 and
                        // 2000. Exactly 1000 rows costs one extra empty request.
                        do {
                            val page = fetchPage(batch, offset, pageSize)
                            addAll(page)
                            offset += pageSize
                        } while (page.size >= pageSize)
                    }
                }.onFailure {
                    // Cancellation is rethrown so it is not turned into an empty chunk.
                    if (it is CancellationException) throw it
                    SafeLog.w("CW_MIRROR", "mirror chunk of ${batch.size} failed: ${it.message}")
                }.getOrDefault(emptyList())
                // Rows whose contentType is neither "movie" nor "episode" are ignored.
                rows.forEach { row ->
                    when (row.contentType) {
                        "movie" -> movies.add(row.imdbId)
                        "episode" -> episodes.getOrPut(row.imdbId) { mutableListOf() }.add(
                            TraktWatchedEpisodeTimedRef(
                                season = row.season,
                                episode = row.episode,
                                lastWatchedAt = row.lastWatchedAt
                            )
                        )
                    }
                }
            }
            return BatchedCwMirror(episodes, movies)
        }
    }
}
