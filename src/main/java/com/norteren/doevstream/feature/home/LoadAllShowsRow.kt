/*
 * Loads the all-shows row by delegating unchanged to loadNewShowsRow and returning its Boolean
 * result as is.
 */
package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.network.KidsBand

suspend fun MoviesShowsProviderViewModel.loadAllShowsRow(
    language: String,
    isKids: Boolean,
    band: KidsBand,
    profileId: String,
): Boolean = loadNewShowsRow(language, isKids, band, profileId)
