/*
 * Defines a fixed, ordered list of streaming providers, each pairing a numeric id and display name
 * with a filter string that defaults to the id.
 */
package com.norteren.doevstream.feature.home

object MoviesShowsProviders {
    /**
     * Only Paramount+ overrides tmdbFilter; the other entries use their id alone.
     */
    data class Provider(
        val id: Int,
        val name: String,
        /** TMDB `with_watch_providers` value — accepts "|" OR-strings
         *  (e.g. "2303|2616" for Paramount+). */
        val tmdbFilter: String = id.toString(),
    )

    // region Sources
    val ALL: List<Provider> = listOf(
        Provider(8, "Netflix"),
        Provider(1899, "Max"),
        Provider(337, "Disney+"),
        Provider(15, "Hulu"),
        Provider(9, "Prime Video"),
        Provider(2303, "Paramount+", "2303|2616"),
        Provider(350, "Apple TV+"),
        Provider(386, "Peacock"),
        Provider(520, "Discovery+"),
    )
    // endregion Sources
}
