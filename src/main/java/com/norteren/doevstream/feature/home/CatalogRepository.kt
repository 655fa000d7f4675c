package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.network.model.MetaPreview
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.core.ui.model.PosterShape

/**
 * One day, which is 86,400,000 ms.
 */
const val CATALOG_REFRESH_INTERVAL_MS = 24 * 60 * 60 * 1000L

/** Version of the kids content filter. */
const val KIDS_FILTER_VERSION = 2

private const val REPO_TAG = "CatalogRepository"

/** Strips malformed/unusable items from a catalog page returned by the cache. */
fun List<ContentItem>?.repairedCacheItems(): List<ContentItem> =
    (this ?: emptyList()).mapNotNull { item ->
        if (item == null || item.id.isNullOrBlank() || item.type == null) null
        else item.copy(
            name = item.name ?: "",
            genres = item.genres?.toMutableList() ?: mutableListOf(),
            posterShape = item.posterShape ?: PosterShape.POSTER
        )
    }

/**
 * A missing releaseInfo falls back to year, and null genres become an empty list. A null or
 * unrecognised posterShape, including any other casing, becomes POSTER.
 */
fun MetaPreview.toContentItem() = ContentItem(
    id = id, type = type, name = name, poster = poster, background = background,
    logo = logo, description = description,
    releaseInfo = releaseInfo ?: year?.toString(),
    genres = genres ?: emptyList(),
    imdbRating = imdbRating, runtime = runtime, trailer = trailer,
    posterShape = when (posterShape) {
        "landscape" -> PosterShape.LANDSCAPE
        "square" -> PosterShape.SQUARE
        else -> PosterShape.POSTER
    }
)
