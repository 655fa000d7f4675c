package com.norteren.doevstream.tv.ui.search

import com.norteren.doevstream.core.network.model.MetaPreview
import com.norteren.doevstream.core.ui.model.ContentItem

/**
 * releaseInfo falls back to the year as text; missing genres become an empty list.
 */
private fun MetaPreview.toContentItem() = ContentItem(
    id = id, type = type, name = name, poster = poster,
    background = background, logo = logo, description = description,
    releaseInfo = releaseInfo ?: year?.toString(), genres = genres ?: emptyList(),
    imdbRating = imdbRating, runtime = runtime,
)
