package com.norteren.doevstream.tv.ui.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListPrefetchScope
import androidx.compose.foundation.lazy.LazyListPrefetchStrategy
import androidx.compose.foundation.lazy.layout.LazyLayoutPrefetchState.PrefetchHandle
import androidx.compose.foundation.lazy.layout.NestedPrefetchScope
import androidx.compose.foundation.lazy.layout.PrefetchScheduler
import kotlin.math.min

/**
 * Focus-driven prefetch strategy for the TV rows LazyColumn.
 *
 * This strategy listens for visible item changes: whenever the visible
 * range shifts, the next [itemsAhead] rows below the last visible row are
 * prefetched, and handles for rows that left that window are cancelled.
 */
@OptIn(ExperimentalFoundationApi::class)
@Suppress("EXPERIMENTAL_API_USAGE") internal class TvRowsPrefetchStrategy(
    private val itemsAhead: Int = 4,
) : LazyListPrefetchStrategy {

    /**
     * Keyed by row index, so a row is requested at most once while it stays in the window.
     */
    private val handles = HashMap<Int, PrefetchHandle>()

    override val prefetchScheduler: PrefetchScheduler?
        get() = null

    override fun LazyListPrefetchScope.onVisibleItemsUpdated(layoutInfo: LazyListLayoutInfo) {
        // With no visible rows, nothing changes and existing handles are kept.
        val last = layoutInfo.visibleItemsInfo.lastOrNull() ?: return

        val first = last.index + 1
        // Example: last visible 10 and itemsAhead 4 give rows 11..14. With 12 rows in total, the
        // window is 11..11. When the last row is visible, first exceeds end, every handle is
        // cancelled and none are issued.
        val end = min(last.index + itemsAhead, layoutInfo.totalItemsCount - 1)
        // Cancel handles for rows that fell outside the prefetch window.
        val stale = handles.keys.filter { it < first || it > end }
        stale.forEach { handles.remove(it)?.cancel() }

        // Request new rows that we haven't yet issued handles for.
        for (i in first..end) {
            if (i !in handles) {
                handles[i] = schedulePrefetch(i)
            }
        }
    }

    /**
     * No-op; prefetching is driven only by visible-item updates.
     */
    override fun NestedPrefetchScope.onNestedPrefetch(firstVisibleItemIndex: Int) {}

    override fun LazyListPrefetchScope.onScroll(delta: Float, layoutInfo: LazyListLayoutInfo) {}
}
