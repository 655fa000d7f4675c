package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.ui.model.ContentItem
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlin.jvm.internal.Ref

/**
 * Localisation des titres : vide les titres localisés quand la langue change,
 * puis lance la localisation des éléments ni déjà localisés ni en cours.
 */
class LocalizationEmitter<T>(private val localizedLang: Ref.ObjectRef<String>, private val model: HomeViewModel) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Only a Pair of String and List<ContentItem> is expected here. Any other value throws
        // ClassCastException.
        val language = (value as Pair<*, *>).first as String
        val items = (value as Pair<*, *>).second as List<ContentItem>
        // Titles in the old language are cleared, so every item is localized again in the new
        // language.
        if (language != localizedLang.element) {
            localizedLang.element = language
            model._state.update { it.copy(localizedTitles = emptyMap()) }
        }
        val set = model._state.value.localizedTitles.keys
        val list = mutableListOf<ContentItem>()
        for (item in items) {
            // Skips ids already localized or already in flight for this language, so requests are
            // never duplicated.
            if (!set.contains(item.id) && !model.localizingIds(language).contains(item.id)) {
                list.add(item)
            }
        }
        model.launchLocalization(list, language)
    }
}
