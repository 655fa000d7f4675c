package com.norteren.doevstream.feature.livetv.marks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Fila de marca de canal por perfil (claves en snake_case). */
@Serializable
internal data class MarkRow(
    @SerialName("profile_id") val profileId: String,
    val kind: String,
    @SerialName("channel_key") val channelKey: String,
    val name: String = "",
    val logo: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
)
