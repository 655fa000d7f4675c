package com.norteren.doevstream.feature.player

/** A stream the player moves on to when the current one fails; [addonName] is where it came from. */
data class StreamCandidate(
    val url: String,
    val addonName: String? = null,
)
