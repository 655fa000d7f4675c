package com.norteren.doevstream.feature.home

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy

/** Reacts to language changes or changes of the shown content ids. */
internal class HomeStateCollector(private val model: HomeViewModel) {
    suspend fun invokeSuspend() {
        val model = model
        var last: List<String>? = null
        // Nothing loads until both flows have emitted; after that, each new language or changed id
        // list, order included, calls loadMore.
        combine(
            model.currentLanguage,
            HomeStateMapFlow(model._state).distinctUntilChangedBy { items -> items.map { it.id } }
        ) { language, items -> language to items }
            .collect { _ ->
                last = null
                model.loadMore()
            }
    }
}
