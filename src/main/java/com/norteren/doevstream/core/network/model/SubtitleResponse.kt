/*
 * Wraps the subtitles array of a subtitle response, with an empty-list default for Kotlin
 * construction.
 */
package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

data class SubtitleResponse(
    @SerializedName("subtitles") val subtitles: List<Subtitle> = emptyList()
)
