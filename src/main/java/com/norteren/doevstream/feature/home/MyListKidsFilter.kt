/*
 * Keeps only the MY LIST entries that the rating repository reports as kid-safe for the band, and
 * preserves their order.
 */
package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.database.entity.MyListEntity
import com.norteren.doevstream.core.network.KidsBand

class MyListKidsFilter(private val model: HomeViewModel) :
    suspend (List<MyListEntity>, KidsBand) -> List<MyListEntity> {

    override suspend fun invoke(
        iterable: List<MyListEntity>,
        band: KidsBand,
    ): List<MyListEntity> {
        val destination = ArrayList<MyListEntity>()
        val iterator = iterable.iterator()
        while (iterator.hasNext()) {
            val element = iterator.next()
            // Runs one isKidSafe check per entry, one after another.
            if (model.contentRatingRepository.isKidSafe(element.id, band)) {
                destination.add(element)
            }
        }
        return destination
    }
}
