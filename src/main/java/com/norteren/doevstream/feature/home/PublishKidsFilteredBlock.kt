/*
 * Publishes a list according to the current kids filter. With no filter it publishes an empty
 * list, and with a non-kids filter it publishes the input unchanged. Otherwise it publishes the
 * input filtered for the band. A counter shared on the view model keeps the sweeping flag on
 * during the filtering, and publishedFor records which filter the last published list matches.
 */
package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.network.KidsBand
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet

internal class PublishKidsFilteredBlock<T>(
    private val publish: (List<T>) -> Unit,
    private val publishedFor: Ref.ObjectRef<HomeViewModel.KidsFilter?>,
    private val viewModel: HomeViewModel,
    private val filterFn: suspend (List<T>, KidsBand) -> List<T>,
) {
    suspend operator fun invoke(pair: Pair<List<T>, HomeViewModel.KidsFilter?>) {
        val input = pair.first
        val kidsFilter = pair.second
        if (kidsFilter == null) {
            publish(emptyList<T>())
            publishedFor.element = null
            return
        }
        if (kidsFilter.isKids == false) {
            publish(input)
            publishedFor.element = kidsFilter
            return
        }
        // Clears the list only when the filter has changed, so a repeat run for the same filter
        // keeps the earlier results visible while sweeping.
        if (publishedFor.element != kidsFilter) {
            publish(emptyList<T>())
        }
        // Running sweeps are counted; the kids loading flag stays on while any of them is active.
        viewModel._kidsSweeps.update { it + 1 }
        viewModel._state.update { it.copy(kidsFilterSweeping = true) }
        try {
            publish(filterFn(input, kidsFilter.band))
        } finally {
            // This runs even if filterFn throws or is cancelled. With two sweeps running, the
            // first to finish leaves 1, so the flag stays true.
            val remaining = viewModel._kidsSweeps.updateAndGet { it - 1 }
            viewModel._state.update { it.copy(kidsFilterSweeping = remaining > 0) }
        }
        // This is reached only after a successful publish; after an exception it keeps its old
        // value.
        publishedFor.element = kidsFilter
    }
}
