/*
 * Maps an index to a key by passing it and items[index] to key. An out-of-range index throws.
 */
package com.norteren.doevstream.tv.ui

import com.norteren.doevstream.core.network.model.MetaPreview

internal class MoreLikeThisKeyLambda(
    private val key: (Int, MetaPreview) -> Any,
    private val items: List<MetaPreview>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(index, items[index])
}
