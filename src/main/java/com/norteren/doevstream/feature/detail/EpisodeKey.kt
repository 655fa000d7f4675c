package com.norteren.doevstream.feature.detail

/** One episode of a series by its season and episode numbers; the key of the watched set. */
data class EpisodeKey(val season: Int, val episode: Int)
