package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.Key

/**
 * Key handler of a panel column: consumes a [Key.Back] key-down and frees the
 * focus of [saveFR]; a requester without attached nodes is ignored.
 */
internal class IptvTvPanelAction(private val saveFR: FocusRequester, private val scope: ColumnScope) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
                // Key-up events and every other key pass through unconsumed.
                if (e.type != KeyEventType.KeyDown || e.key != Key.Back) return false
                // Back is consumed even when freeing focus throws on a detached requester.
                try { saveFR.freeFocus() } catch (_: Throwable) {}
                return true
    }
}
