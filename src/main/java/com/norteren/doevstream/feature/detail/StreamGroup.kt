package com.norteren.doevstream.feature.detail

import com.norteren.doevstream.core.network.model.StreamObject

/** One addon's streams. `error` carries that addon's failure message, if any. */
data class StreamGroup(
    val addonName: String,
    val streams: List<StreamObject>,
    val error: String? = null,
)
