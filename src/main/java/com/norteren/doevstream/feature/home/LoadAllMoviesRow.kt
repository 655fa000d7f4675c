/*
 * Loads the all-movies row by delegating unchanged to loadNewMoviesRow and returning its Boolean
 * result as is.
 */
package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.network.KidsBand

suspend fun MoviesShowsProviderViewModel.loadAllMoviesRow(
    language: String,
    isKids: Boolean,
    band: KidsBand,
    profileId: String,
): Boolean = loadNewMoviesRow(language, isKids, band, profileId)
