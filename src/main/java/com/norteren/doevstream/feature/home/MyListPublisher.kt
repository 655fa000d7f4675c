package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.database.entity.MyListEntity

/**
 * Filters MY LIST entries by per-id rating for the kids band and publishes them to _myList.
 */
internal class MyListPublisher(private val model: HomeViewModel) {
    suspend fun invokeSuspend() {
        val model = model
        val all = model.myListRepository.getAll()
        model.publishKidsFiltered(all, { list -> updateMyList(model, list) }, MyListKidsFilter(model))
    }

    companion object {
        fun updateMyList(model: HomeViewModel, list: List<MyListEntity>) {
            // Assigning the value replaces the whole list, so entries that were filtered out
            // disappear from _myList.
            model._myList.value = list
        }
    }
}
