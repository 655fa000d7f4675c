package com.norteren.doevstream.feature.livetv

/**
 * One programme in a channel's guide. [startMs] / [endMs] are null when the
 * times are unknown.
 */
data class Programme(
    val title: String,
    val startMs: Long? = null,
    val endMs: Long? = null,
    val description: String = "",
    val image: String? = null,
    val rating: String? = null,
    val episode: String? = null,
) {
    /**
     * True only when both times are known; one time alone is not enough.
     */
    val hasTimes: Boolean get() = startMs != null && endMs != null
}
