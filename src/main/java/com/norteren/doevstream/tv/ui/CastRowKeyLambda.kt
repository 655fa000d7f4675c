/*
 * Turns an index into a key by passing it and items[index] to key. An out-of-range index throws.
 */
package com.norteren.doevstream.tv.ui

import com.norteren.doevstream.core.network.model.TmdbCastMember

internal class CastRowKeyLambda(
    private val key: (Int, TmdbCastMember) -> Any,
    private val items: List<TmdbCastMember>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(index, items[index])
}
