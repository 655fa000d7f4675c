/*
 * Renders the similar-title preview at an index as a SimilarCard, with a click bound to that
 * preview and the shared onLeft callback. The scope argument is unused.
 */
package com.norteren.doevstream.tv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import com.norteren.doevstream.core.network.model.MetaPreview

internal class MoreLikeThisItemContent(
    private val items: List<MetaPreview>,
    private val panelFr: FocusRequester,
    private val onItemClick: (MetaPreview) -> Unit,
    private val onLeft: () -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val isFirst = index == 0
        // Here the focus requester is fixed to index 0, not to a target index.
        val focusReq = if (index == 0) panelFr else null
        SimilarCard(
            preview = item,
            isFirst = isFirst,
            focusRequester = focusReq,
            onClick = { onItemClick(item) },
            onLeft = onLeft
        )
    }
}
