package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.ui.model.ContentItem
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet

private class PublishKidsFilteredBlock(
    private val publish: (List<ContentItem>) -> Unit,
    private val publishedFor: Ref.ObjectRef<HomeViewModel.KidsFilter?>,
    private val viewModel: HomeViewModel,
    private val filterFn: suspend (List<ContentItem>, KidsBand) -> List<ContentItem>,
) {
    /**
     * A null filter means nothing can be shown yet, so the row is emptied and forgotten; the next
     * kids pass then clears it before sweeping.
     */
    suspend operator fun invoke(pair: Pair<List<ContentItem>, HomeViewModel.KidsFilter?>) {
        val input = pair.first
        val kidsFilter = pair.second
        if (kidsFilter == null) {
            publish(emptyList<ContentItem>())
            publishedFor.element = null
            return
        }
        if (kidsFilter.isKids == false) {
            publish(input)
            publishedFor.element = kidsFilter
            return
        }
        // Old rows are cleared only when the filter changed; a repeat sweep for the same filter
        // keeps them visible meanwhile.
        if (publishedFor.element != kidsFilter) {
            publish(emptyList<ContentItem>())
        }
        // Running sweeps are counted; the kids loading flag stays on while any of them is active.
        viewModel._kidsSweeps.update { it + 1 }
        viewModel._state.update { it.copy(isKidsLoading = true) }
        try {
            publish(filterFn(input, kidsFilter.band))
        } finally {
            val remaining = viewModel._kidsSweeps.updateAndGet { it - 1 }
            viewModel._state.update { it.copy(isKidsLoading = remaining > 0) }
        }
        // Not reached when filterFn throws, so a failed sweep leaves the previous filter recorded.
        publishedFor.element = kidsFilter
    }
}
