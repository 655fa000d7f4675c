/*
 * Maps a kids filter to its band, or to a null band when the filter is null or not kids, and
 * passes seen through unchanged.
 */
package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.network.KidsBand

class HomeKidsFilterMapper {

    suspend fun invoke(
        filter: HomeViewModel.KidsFilter?,
        seen: Int,
        it: String?,
    ): Pair<KidsBand?, Int> {
        val activeFilter = filter?.let { if (it.isKids) it else null }
        return Pair(activeFilter?.band, seen)
    }
}
