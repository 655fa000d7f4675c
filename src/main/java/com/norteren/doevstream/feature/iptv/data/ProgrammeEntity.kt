package com.norteren.doevstream.feature.iptv.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Programação EPG por playlist. `channelRef` referencia o canal
 * ao qual o programa pertence.
 *
 * `startMs`/`stopMs` em epoch ms.
 * Os demais campos são opcionais; null quando ausentes.
 */
@Entity(
    tableName = "programmes",
    indices = [
        Index("playlistId", "channelRef", "startMs"),
        Index("stopMs"),
    ],
)
/**
 * id defaults to 0 so Room assigns it on insert. The first index serves startMs-ordered queries
 * per playlist and channelRef; the stopMs one serves pruning (the generated schema's).
 */
data class ProgrammeEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val playlistId: String,
    val gen: Int,
    val channelRef: String,
    val startMs: Long,
    val stopMs: Long,
    val title: String,
    val subTitle: String?,
    val description: String?,
    val episode: String?,
    val rating: String?,
    val icon: String?,
)
