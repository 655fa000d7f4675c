package com.norteren.doevstream.feature.iptv.sync

import com.norteren.doevstream.feature.livetv.marks.PrivateMarks
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonElement

/**
 * Documento de sincronismo: as playlists sincronizadas, as marcas privadas
 * chaveadas por id e extras que só vivem em memória.
 */
@Serializable
data class SyncDoc(
    val schema: Int = 2,
    val playlists: List<SyncedPlaylist> = emptyList(),
    val marks: Map<String, PrivateMarks> = emptyMap(),
    /** Não serializado; ao desserializar volta sempre vazio. */
    @Transient
    val extra: Map<String, JsonElement> = emptyMap(),
)
