/*
 * Requests panel focus only while the active panel is an EpisodesPanel.
 */
package com.norteren.doevstream.tv.ui

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

internal fun requestEpisodesPanelFocus(panelFr: FocusRequester, tvState: State<TvDetailViewModel.TvDetailState>) {
    if (tvState.value.activePanel is TvDetailViewModel.PanelContent.EpisodesPanel) {
        try {
            // requestFocus can throw if the requester is not attached to any node. Any exception
            // is swallowed.
            panelFr.requestFocus()
        } catch (e: Exception) {
            // ignored
        }
    }
}
