package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/**
 * One stream of a Stremio stream reply: a direct [url] or a torrent [infoHash], labelled by the
 * add-on through [name], [title] / [description] and the release [StreamBehaviorHints.filename].
 */
data class StreamObject(
    @SerializedName("name") val name: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("infoHash") val infoHash: String? = null,
    @SerializedName("behaviorHints") val behaviorHints: StreamBehaviorHints? = null,
    @SerializedName("subtitles") val subtitles: List<Subtitle>? = null,
)

/** Stream-level hints; only the release filename is read. */
data class StreamBehaviorHints(
    @SerializedName("filename") val filename: String? = null,
)

/**
 * The secondary text of a stream: its title, else its description, else its filename, trimmed;
 * null when none has text.
 */
fun StreamObject.detailLine(): String? =
    listOf(title, description, behaviorHints?.filename)
        .firstOrNull { !it.isNullOrBlank() }
        ?.trim()
