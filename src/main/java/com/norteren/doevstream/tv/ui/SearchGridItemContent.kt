/*
 * Draws one search grid card for a given index and wires its focus and callbacks. A click records
 * the index before passing the id and type on. D-pad up moves focus to the suggestions, and D-pad
 * left moves focus to the search icon.
 */
package com.norteren.doevstream.tv.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.norteren.doevstream.core.ui.model.ContentItem

private class SearchGridItemContent(
    private val items: List<ContentItem>,
    private val openedIndex: MutableState<Int>,
    private val onContentClick: (String, String) -> Unit,
    private val focusSuggestions: () -> Unit,
    private val firstCardFR: FocusRequester,
    private val cardFRs: Map<Int, FocusRequester>,
    private val searchIconFR: FocusRequester,
) {
    @Composable
    fun Content(index: Int) {
        val item = items[index]
        val itemFR = cardFR(firstCardFR, cardFRs, index)

        SearchGridCard(
            item = item,
            index = index,
            focusRequester = itemFR,
            onContentClick = { id, type ->
                openedIndex.value = index
                onContentClick(id, type)
            },
            onDpadUp = focusSuggestions,
            onDpadLeft = {
                try { searchIconFR.requestFocus() } catch (_: Exception) {}
            }
        )
    }
}
