package com.norteren.doevstream.feature.home

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy

/** Reacts to language changes or changes of the shown content ids. */
internal class HomeStateCollector(private val model: HomeViewModel) {
    suspend fun invokeSuspend() {
        val model = model
        // The language the titles in the state are localized into; none yet.
        val last = Ref.ObjectRef<String>()
        // Nothing loads until both flows have emitted; after that, each new language or changed id
        // list, order included, localizes the items.
        combine(
            model.currentLanguage,
            HomeStateMapFlow(model._state).distinctUntilChangedBy { items -> items.map { it.id } },
            LocalizedTitleMapper()::invoke
        ).collect(LocalizationEmitter(last, model))
    }
}
