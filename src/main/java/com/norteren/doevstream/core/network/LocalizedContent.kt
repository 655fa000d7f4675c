package com.norteren.doevstream.core.network

/**
 * A title's name, overview and genre names in a profile's language (from TMDB). A blank field
 * is null / empty, so callers keep the original for it.
 */
data class LocalizedContent(
    val name: String?,
    val overview: String?,
    val genres: List<String> = emptyList(),
)
