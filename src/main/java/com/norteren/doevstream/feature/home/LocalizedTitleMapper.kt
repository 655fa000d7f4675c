package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.ui.model.ContentItem

/**
 * Associe la langue courante à la liste d'éléments à localiser.
 */
class LocalizedTitleMapper {
    /**
     * Language comes first and items second, the order LocalizationEmitter casts them in.
     */
    suspend fun invoke(language: String, items: List<ContentItem>): Pair<String, List<ContentItem>> {
        return Pair(language, items)
    }
}
