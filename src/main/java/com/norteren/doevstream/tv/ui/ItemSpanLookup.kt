/*
 * Turns a span function that needs the item into the two-argument form a lazy grid span callback
 * takes. It passes the scope and index through and fetches the item from the list.
 */
package com.norteren.doevstream.tv.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.norteren.doevstream.core.ui.model.ContentItem

private class ItemSpanLookup(
    private val span: (LazyGridItemSpanScope, Int, ContentItem) -> GridItemSpan,
    private val items: List<ContentItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {

    /**
     * An index outside items throws at the list access before span is called.
     */
    override operator fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(scope, index, items[index])
}
