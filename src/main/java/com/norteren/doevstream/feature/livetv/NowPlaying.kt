package com.norteren.doevstream.feature.livetv

/**
 * What to play for a selected Live TV channel.
 *
 *  - [YouTube]  — a YouTube live stream for [YouTube.channel].
 *  - [Addon]    — an addon channel for [Addon.channel].
 *  - [None]     — nothing to play.
 */
sealed interface NowPlaying {
    /**
     * Sealed, so an exhaustive when must handle None, YouTube and Addon.
     */
    data object None : NowPlaying
    data class YouTube(val channel: LiveChannel) : NowPlaying
    data class Addon(val channel: LiveChannel) : NowPlaying
}
