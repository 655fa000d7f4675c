/*
 * Fetches subtitle data for the given URL through the view model's service.
 */
package com.norteren.doevstream.tv.ui

import com.norteren.doevstream.core.network.model.SubtitleResponse

internal suspend fun TvDetailViewModel.loadAudioSubtitles(url: String): SubtitleResponse = service.getSubtitles(url)
