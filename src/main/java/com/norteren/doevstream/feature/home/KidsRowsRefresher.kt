package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.network.KidsBand
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update

/**
 * Re-pulls the kids rows whenever the kids band or its token changes.
 * Without a band the rows are cleared; otherwise the rows are loaded with the
 * loading flag set, and force-refreshed when the token changed since the last run.
 */
internal class KidsRowsRefresher(
    private val viewModel: HomeViewModel,
    private val lastRefresh: Ref.IntRef,
) {
    /**
     * lastRefresh below zero means no run yet. From -1, token 0 gives no force; then token 1
     * forces; token 1 again does not.
     */
    suspend operator fun invoke(kidsBandToken: Pair<KidsBand?, Int>) {
        val (band, token) = kidsBandToken
        // The very first kids enter is NOT a force-refresh (lastRefresh is still negative);
        // a token change means the kids age-band was edited, so FORCE-refresh.
        val force = lastRefresh.element >= 0 && token != lastRefresh.element
        // Stored before the band check, so a cleared band still records its token for the next
        // comparison.
        lastRefresh.element = token
        if (band == null) {
            viewModel._kidsRows.value = emptyList()
            viewModel._state.update { it.copy(kidsRowsLoading = false) }
            return
        }
        viewModel._state.update { it.copy(kidsRowsLoading = true) }
        try {
            viewModel.loadKidsRows(band, force = force)
        } finally {
            viewModel._state.update { it.copy(kidsRowsLoading = false) }
        }
    }
}
