package com.norteren.doevstream.feature.iptv.sync

import com.norteren.doevstream.feature.iptv.data.PlaylistSecret
import kotlinx.serialization.Serializable

/** A playlist as exchanged by sync; [deleted] marks a removed playlist. */
@Serializable
data class SyncedPlaylist(
    val id: String,
    val name: String = "",
    val secret: PlaylistSecret? = null,
    val updatedAt: Long,
    val deleted: Boolean = false,
)
