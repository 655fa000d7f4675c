/*
 * Renders the cast entry at an index as a CastAvatar, with a click bound to that member's id and
 * the shared exit-down callback. The scope argument is unused.
 */
package com.norteren.doevstream.tv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import com.norteren.doevstream.core.network.model.TmdbCastMember

internal class CastRowItemContent(
    private val items: List<TmdbCastMember>,
    private val firstCardFocusRequester: FocusRequester,
    private val onExitDown: () -> Unit,
    private val onCastClick: (Int) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val member = items[index]
        // Only index 0 gets the row's focus requester, so requesting it focuses the first card.
        val focusRequester = if (index == 0) firstCardFocusRequester else null

        CastAvatar(
            member = member,
            focusRequester = focusRequester,
            onExitDown = onExitDown,
            onClick = { onCastClick(member.id) }
        )
    }
}
