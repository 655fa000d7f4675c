/*
 * Resolves one discover item into show content by forwarding to resolveShowItem, passing null
 * results through.
 */
package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.network.model.TmdbDiscoverItem
import com.norteren.doevstream.core.ui.model.ContentItem

suspend fun MoviesShowsProviderViewModel.resolveShowContent(item: TmdbDiscoverItem): ContentItem? =
    resolveShowItem(item)
