/*
 * Requests one page of now-playing movies for the view model's region and returns only its result
 * list.
 */
package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.network.model.TmdbDiscoverItem

internal suspend fun MoviesShowsProviderViewModel.fetchNowPlayingResults(page: Int, language: String): List<TmdbDiscoverItem> =
    tmdbService.getNowPlayingMovies(region, page, language).results
