@file:JvmName("IptvDatabaseKt")

package com.norteren.doevstream.feature.iptv.data

/** "Channel is in the playlist's currently-served generation." */
private const val CURRENT =
    "gen = (SELECT p.gen FROM playlists p WHERE p.id = channels.playlistId)"
