package com.norteren.doevstream.core.ui.playback

import android.content.Context
import android.content.Intent
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.Player
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object BackgroundPlayback {

    class Entry(
        val player: Player,
        val live: Boolean,
        val title: String,
        val subtitle: String?,
        val artworkUri: String?,
        // Channel switch callback; null when channel switching is unavailable.
        val onChannel: ((Boolean) -> Unit)? = null,
        // Opens the app from the media session.
        val openIntent: Intent? = null,
    )

    // The single active entry — null when nothing plays in the background.
    private val _current = MutableStateFlow<Entry?>(null)
    val current: StateFlow<Entry?> = _current.asStateFlow()

    // Seek step in milliseconds.
    const val SEEK_MS = 10_000L

    fun attach(context: Context, entry: Entry) {
        // No background playback service on TV devices.
        if (isTvDevice(context)) return
        // Publish the entry before starting the service, so the service's collector sees it on its
        // first collection. A later attach replaces it.
        _current.value = entry
        try {
            context.startService(Intent(context, BackgroundPlaybackService::class.java))
        } catch (_: Throwable) {
            // A failed service start is ignored.
        }
    }

    fun detach(player: Player) {
        // Only the player that owns the current entry may clear it. A late detach from a replaced
        // player leaves the newer entry in place.
        if (_current.value?.player === player) _current.value = null
    }

    // Movie content played as media.
    fun audioAttributes(): AudioAttributes = AudioAttributes.Builder()
        .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
        .setUsage(C.USAGE_MEDIA)
        .build()
}
