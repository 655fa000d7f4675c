package com.norteren.doevstream.core.network.api

import com.norteren.doevstream.core.network.model.StreamObject

/**
 * Sort key that sends mislabeled streams to the back: 1 when [streamLooksMislabeled] flags the
 * stream for [streamId] / [expectedTitle], else 0. Used with a stable sort, so the order among
 * streams that pass is kept.
 */
fun streamSanityPenalty(
    stream: StreamObject,
    streamId: String,
    expectedTitle: String?,
    hint: EpisodeHint?,
    movie: MovieHint?,
    nowMs: Long = System.currentTimeMillis(),
): Int = if (streamLooksMislabeled(stream, streamId, expectedTitle, hint, nowMs, movie)) 1 else 0
