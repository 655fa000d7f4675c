/*
 * Narrows every home row to the items that are kid-safe for the band and keeps each row, even one
 * left empty. It then logs the kept and total item counts for each row title.
 */
package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.network.SafeLog

class KidsRowsFilter(private val model: HomeViewModel) :
    suspend (List<HomeContentRow>, KidsBand) -> List<HomeContentRow> {

    override suspend fun invoke(
        iterable: List<HomeContentRow>,
        band: KidsBand,
    ): List<HomeContentRow> {
        val destination = ArrayList<HomeContentRow>(iterable.size)
        val iterator = iterable.iterator()
        while (iterator.hasNext()) {
            val row = iterator.next()
            // copy swaps only the items, so titles and row order stay as they were.
            destination.add(row.copy(items = model.filterKidSafeByRating(row.items, band)))
        }
        val rows: List<HomeContentRow> = destination
        // Each logged pair reads title=kept/total, so Drama=3/10 means three of ten items passed.
        SafeLog.d(
            "HomeViewModel",
            "kids filter band=${band.name}: ${
                (iterable zip rows).joinToString {
                    "${it.component1().title}=${it.component2().items.size}/${it.component1().items.size}"
                }
            }"
        )
        return rows
    }
}
