package com.norteren.doevstream.core.network.api

/**
 * Display title + release year of a movie catalog entry.
 */
data class MovieHint(
    val title: String?,
    val year: Int?,
)
