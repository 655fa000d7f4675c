package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/**
 * A stream reply. [allStreams] holds every entry; [streams] only those a player can open (a url or
 * an info hash).
 */
data class StreamResponse(
    @SerializedName("streams") val allStreams: List<StreamObject> = emptyList(),
) {
    val streams: List<StreamObject>
        get() = allStreams.filter { !it.url.isNullOrBlank() || !it.infoHash.isNullOrBlank() }
}
