/*
 * Cleans up Stremio DTOs after Gson has parsed them. sanitize picks a branch by runtime type, and
 * each private sanitized extension replaces null strings with empty ones, copies nullable lists
 * and turns null lists into empty ones. Metas without a non-blank id and subtitles without a url
 * become null, and the response wrappers filter those out. Episodes get their season and episode
 * recovered from the number field or from the id, and orderedEpisodes then fills blank ids and
 * sorts them.
 */
package com.norteren.doevstream.core.network.model

private fun episodeNumberKey(episode: Episode): Comparable<*> = episode.episode

private fun seasonKey(episode: Episode): Comparable<*> = episode.season

fun <T> List<T>?.cleanList(): List<T> = orEmpty().toMutableList()

/**
 * A blank id is rebuilt from the meta id, so metaId "tt1" with season 1 and episode 3 gives
 * "tt1:1:3". The sort is by season, then episode, and because it is stable, ties keep their input
 * order.
 */
fun orderedEpisodes(metaId: String, videos: List<Episode>): List<Episode> = videos
    .map { episode ->
        if (episode.id.isBlank()) {
            episode.copy(id = "$metaId:${episode.season}:${episode.episode}")
        } else {
            episode
        }
    }
    .sortedWith(compareBy(::seasonKey, ::episodeNumberKey))

/**
 * Only the MetaFull, MetaPreview and Subtitle branches can return null, and unlisted types pass
 * through unchanged.
 */
internal fun sanitize(value: Any): Any? = when (value) {
    is AddonManifest -> value.sanitized()
    is CatalogDefinition -> value.sanitized()
    is ExtraDefinition -> value.sanitized()
    is CatalogResponse -> CatalogResponse(value.metas.cleanList().filterNotNull())
    is MetaPreview -> value.sanitized()
    is MetaFull -> value.sanitized()
    is Episode -> value.sanitized()
    is StreamResponse -> StreamResponse(value.allStreams.cleanList())
    is StreamObject -> value.copy(subtitles = value.subtitles?.toMutableList())
    is SubtitleResponse -> SubtitleResponse(value.subtitles.cleanList().filterNotNull())
    is Subtitle -> value.sanitized()
    else -> value
}

fun MetaFull.sanitizedOrNull(): MetaFull? = sanitize(this) as MetaFull?

fun List<MetaPreview>.sanitizedPreviews(): List<MetaPreview> = cleanList()
    .mapNotNull { sanitize(it) as MetaPreview? }

private fun MetaFull.sanitized(): MetaFull? {
    // A missing or blank id rejects the whole meta, because blank episode ids are rebuilt from it.
    val metaId = id?.takeIf { it.isNotBlank() } ?: return null
    return copy(
        id = metaId,
        type = type.orEmpty(),
        name = name.orEmpty(),
        genres = genres?.toMutableList(),
        cast = cast?.toMutableList(),
        director = director?.toMutableList(),
        writer = writer?.toMutableList(),
        videos = videos
            ?.toMutableList()
            ?.map { it.sanitized() }
            ?.let { orderedEpisodes(metaId, it) },
        trailers = trailers.cleanList(),
        trailerStreams = trailerStreams.cleanList()
    )
}

private fun CatalogDefinition.sanitized(): CatalogDefinition = copy(
    type = type.orEmpty(),
    id = id.orEmpty(),
    name = name.orEmpty(),
    extra = extra.cleanList()
)

private fun ExtraDefinition.sanitized(): ExtraDefinition = copy(
    name = name.orEmpty(),
    options = options.cleanList()
)

private fun MetaPreview.sanitized(): MetaPreview? {
    val metaId = id?.takeIf { it.isNotBlank() } ?: return null
    return copy(
        id = metaId,
        type = type.orEmpty(),
        name = name.orEmpty(),
        genres = genres?.toMutableList()
    )
}

/**
 * A blank name falls back to the manifest id.
 */
private fun AddonManifest.sanitized(): AddonManifest = copy(
    id = id.orEmpty(),
    version = version.orEmpty(),
    name = name.orEmpty().ifBlank { id.orEmpty() },
    resources = resources.cleanList(),
    types = types.cleanList(),
    catalogs = catalogs.cleanList(),
    idPrefixes = idPrefixes.cleanList()
)

private fun Episode.sanitized(): Episode {
    val rawId = id.orEmpty()
    // Ids with at least three ':'-separated parts carry season and episode as their last two parts
    val idParts = rawId.split(':')
    val parsedSeason = idParts.getOrNull(idParts.size - 2)?.toIntOrNull()
        ?.takeIf { idParts.size >= 3 }
    val parsedEpisode = idParts.lastOrNull()?.toIntOrNull()
        ?.takeIf { idParts.size >= 3 }
    // Trace: id "tt1:2:5" with season 0, episode 0 and no number gives season 2 and episode 5. The
    // id "tt1:5" has only two parts, so the episode stays 0 unless number is positive.
    return copy(
        id = rawId,
        title = title?.takeIf { it.isNotBlank() } ?: name?.takeIf { it.isNotBlank() },
        season = if (season > 0 || parsedSeason == null) season else parsedSeason,
        episode = when {
            // A positive episode field wins over a positive number, which wins over the id's last
            // part.
            episode > 0 -> episode
            (number ?: 0) > 0 -> number!!
            else -> parsedEpisode ?: episode
        }
    )
}

private fun Subtitle.sanitized(): Subtitle? {
    // A subtitle without a usable url is dropped, and a missing id falls back to the url.
    val subtitleUrl = url?.takeIf { it.isNotBlank() } ?: return null
    return copy(
        id = id ?: subtitleUrl,
        url = subtitleUrl,
        lang = lang.orEmpty()
    )
}
