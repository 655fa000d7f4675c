package com.norteren.doevstream.feature.livetv

/**
 * What a [LiveChannel] plays and where it comes from.
 *
 *  - [Direct]  — a channel of the user's own lists (IPTV), played from its stored links.
 *  - [App]     — a channel of a free TV app, opened in that app.
 *  - [Addon]   — a live item of a Stremio add-on; with an [Addon.unlockUrl] it is a locked
 *                premium channel.
 *  - [YouTube] — the live stream of a YouTube channel.
 */
sealed interface ChannelPayload {
    /** [source] names the list kind (e.g. "iptv"), [key] the channel in it. */
    data class Direct(val source: String, val key: String) : ChannelPayload

    /** [slug] is the app channel's name, as listed in the catalog. */
    data class App(val appId: String, val slug: String) : ChannelPayload

    /** [addonBase] is the add-on's manifest URL without `/manifest.json`. */
    data class Addon(
        val addonId: String,
        val addonBase: String,
        val type: String,
        val id: String,
        val unlockUrl: String? = null,
    ) : ChannelPayload

    /** [channelId] is the YouTube channel id (`UC…`). */
    data class YouTube(val channelId: String) : ChannelPayload
}
