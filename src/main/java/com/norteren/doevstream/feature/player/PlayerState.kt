package com.norteren.doevstream.feature.player

/** What the player screen shows. [resumePositionMs] is the position offered to resume from. */
data class PlayerState(
    val isPlaying: Boolean = false,
    val isBuffering: Boolean = true,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val showControls: Boolean = true,
    val activePanel: ActivePanel = ActivePanel.None,
    val resumePositionMs: Long? = null,
    val currentUrl: String? = null,
    val upNext: NextEpisodeEvent? = null,
    val error: String? = null,
)
