package com.norteren.doevstream.core.ui.playback

import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.Player

/**
 * The player that the background media session drives. It wraps the entry's player so the
 * notification and headset buttons do what the app's screens do: on live playback with a
 * channel callback, next/previous switch channels; on seekable media, back/forward move by
 * [BackgroundPlayback.SEEK_MS].
 */
internal class SessionPlayer(private val entry: BackgroundPlayback.Entry) : ForwardingPlayer(entry.player) {

    private val channelNav get() = entry.live && entry.onChannel != null

    override fun getAvailableCommands(): Player.Commands {
        val builder = super.getAvailableCommands().buildUpon()
        if (channelNav) {
            builder.addAll(Player.COMMAND_SEEK_TO_NEXT, Player.COMMAND_SEEK_TO_PREVIOUS)
        }
        if (entry.live) {
            builder.removeAll(Player.COMMAND_SEEK_BACK, Player.COMMAND_SEEK_FORWARD)
        } else {
            builder.addAll(Player.COMMAND_SEEK_BACK, Player.COMMAND_SEEK_FORWARD)
        }
        return builder.build()
    }

    override fun isCommandAvailable(command: Int): Boolean = availableCommands.contains(command)

    override fun seekToNext() {
        if (channelNav) entry.onChannel?.invoke(true) else super.seekToNext()
    }

    override fun seekToPrevious() {
        if (channelNav) entry.onChannel?.invoke(false) else super.seekToPrevious()
    }

    override fun getSeekBackIncrement(): Long = BackgroundPlayback.SEEK_MS

    override fun getSeekForwardIncrement(): Long = BackgroundPlayback.SEEK_MS

    override fun seekBack() {
        if (entry.live) return
        seekTo((currentPosition - BackgroundPlayback.SEEK_MS).coerceAtLeast(0))
    }

    override fun seekForward() {
        if (entry.live) return
        val target = currentPosition + BackgroundPlayback.SEEK_MS
        val length = duration
        seekTo(if (length > 0) target.coerceAtMost(length) else target)
    }
}
