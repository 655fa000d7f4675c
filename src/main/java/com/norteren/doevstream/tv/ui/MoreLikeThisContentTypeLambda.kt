package com.norteren.doevstream.tv.ui

import com.norteren.doevstream.core.network.model.MetaPreview

/**
 * Returns null for every index, so all items share one content type.
 */
internal class MoreLikeThisContentTypeLambda(
    private val items: List<MetaPreview>,
) : (Int) -> Any? {

    // Items have no content type; the element is still read for the index check.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
