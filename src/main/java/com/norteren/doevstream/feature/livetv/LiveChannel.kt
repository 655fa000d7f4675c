package com.norteren.doevstream.feature.livetv

/** One Live TV channel entry, uniform across providers. */
data class LiveChannel(
    val key: String,
    val name: String,
    val sourceKey: String,
    val groupKey: String?,
    val provider: String,
    val payload: ChannelPayload,
    /** Channel logo; null when there is none. */
    val logo: String? = null,
    val description: String = "",
    val subtitle: String = "",
    val image: String? = null,
) {
    /**
     * These flags have no backing field and are re-derived from payload on every read, so a copy
     * with a new payload stays consistent.
     */
    val isAddon get() = payload is ChannelPayload.Addon
    val isApp get() = payload is ChannelPayload.App
    val isYouTube get() = payload is ChannelPayload.YouTube
    // Premium means an addon payload that carries an unlock URL.
    val isPremium get() = (payload as? ChannelPayload.Addon)?.unlockUrl != null
}
