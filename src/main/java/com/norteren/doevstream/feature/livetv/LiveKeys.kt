/*
 * Builds colon-joined keys in which add-on and app channel keys begin with their source key, so
 * the prefix identifies the channel's source.
 */
package com.norteren.doevstream.feature.livetv

/**
 * String keys for Live TV sources and channels.
 */
object LiveKeys {
    const val FAVORITES = "favorites"
    const val RECENTS = "recents"
    const val FREE = "free"
    const val AFFILIATES = "affiliates"

    fun addon(addonId: String) = "addon:$addonId"
    fun addonChannel(addonId: String, type: String, id: String) = "addon:$addonId:$type:$id"

    fun app(id: String) = "app:$id"
    /**
     * The name is lowercased, so "News" in app "x" gives "app:x:news".
     */
    fun appChannel(appId: String, name: String) = "app:$appId:${name.lowercase()}"

    fun youtubeChannel(ucId: String) = "yt:$ucId"
}
