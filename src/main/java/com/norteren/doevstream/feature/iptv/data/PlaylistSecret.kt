package com.norteren.doevstream.feature.iptv.data

import kotlinx.serialization.Serializable

/**
 * Credenciais de uma playlist IPTV.
 *
 * `kind` é obrigatório; os demais campos são opcionais.
 */
@Serializable
data class PlaylistSecret(
    val kind: String,
    val m3uUrl: String? = null,
    val server: String? = null,
    val username: String? = null,
    val password: String? = null,
    val epgUrl: String? = null,
    /**
     * User-Agent custom; null quando não definido.
     */
    val userAgent: String? = null,
    /**
     * URLs de EPG suplementares; vazio por padrão.
     */
    val extraEpgUrls: List<String> = emptyList(),
)
