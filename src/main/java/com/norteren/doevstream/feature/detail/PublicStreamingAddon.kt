package com.norteren.doevstream.feature.detail

import com.norteren.doevstream.core.network.api.buildMetaUrl

/** The public Cinemeta add-on, asked directly for meta when no installed add-on serves a title. */
object PublicStreamingAddon {
    const val BASE_URL = "https://v3-cinemeta.strem.io"

    fun metaUrl(type: String, id: String): String = buildMetaUrl(BASE_URL, type, id)
}
