package com.norteren.doevstream.tv.ui

import com.norteren.doevstream.core.network.model.TmdbCastMember

/**
 * Returns null for every index, so all avatars share one content type.
 */
internal class CastRowContentTypeLambda(
    private val items: List<TmdbCastMember>,
) : (Int) -> Any? {

    // Items have no content type; the element is still read for the index check.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
