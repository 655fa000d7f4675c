/*
 * Orders TMDB cast members by ascending order value, for sorting cast lists.
 */
package com.norteren.doevstream.tv.ui

import com.norteren.doevstream.core.network.model.TmdbCastMember

internal class CastOrderComparator : Comparator<TmdbCastMember> {
    override fun compare(a: TmdbCastMember, b: TmdbCastMember): Int =
        compareValues(a.order, b.order)
}
