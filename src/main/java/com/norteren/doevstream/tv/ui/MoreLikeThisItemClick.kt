/*
 * Click callback that passes the captured preview to onItemClick.
 */
package com.norteren.doevstream.tv.ui

import com.norteren.doevstream.core.network.model.MetaPreview

internal class MoreLikeThisItemClick(
    private val onItemClick: (MetaPreview) -> Unit,
    private val item: MetaPreview,
) : () -> Unit {

    override fun invoke() {
        onItemClick(item)
    }
}
