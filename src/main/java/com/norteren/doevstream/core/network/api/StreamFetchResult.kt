package com.norteren.doevstream.core.network.api

import com.norteren.doevstream.core.network.model.StreamObject

/**
 * Outcome of asking one Stremio add-on for streams ([fetchStreamsWithRetry]).
 *
 * Keeps "no streams" and "the request failed" distinguishable; [streamsOrEmpty] collapses both
 * into a plain list for callers that don't need the failure information.
 */
sealed class StreamFetchResult {
    /** The add-on answered; [streams] may be empty. */
    data class Ok(val streams: List<StreamObject>) : StreamFetchResult()

    /**
     * The call produced no usable answer: [reason] is short and diagnostic ("HTTP 522", "timeout"),
     * [httpCode] is set only when the server itself replied with an HTTP error status.
     */
    data class Failed(val reason: String, val httpCode: Int?) : StreamFetchResult()

    /** Convenience accessor: the streams, or empty on [Failed]. */
    fun streamsOrEmpty(): List<StreamObject> = (this as? Ok)?.streams ?: emptyList()
}
