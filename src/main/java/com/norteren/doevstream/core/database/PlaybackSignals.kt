package com.norteren.doevstream.core.database

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * What the player tells the rest of the app: a tick each time playback starts, and whether the
 * player screen is open. One instance is shared by the player and home.
 */
class PlaybackSignals {
    private val _playbackStarted = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** No replay: a tick with no collector is lost. */
    val playbackStarted: SharedFlow<Unit> = _playbackStarted.asSharedFlow()

    private val _playerOpen = MutableStateFlow(false)
    val playerOpen: StateFlow<Boolean> = _playerOpen.asStateFlow()

    fun notifyPlaybackStarted() {
        _playbackStarted.tryEmit(Unit)
    }

    fun setPlayerOpen(open: Boolean) {
        _playerOpen.value = open
    }
}
