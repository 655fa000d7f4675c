package com.norteren.doevstream.feature.iptv.ui

import android.text.Editable
import android.text.TextWatcher
import androidx.compose.runtime.State
import com.norteren.doevstream.core.ui.util.TvBridgeEditText

/**
 * Forwards edits of the mirrored field: removed characters as [back] calls,
 * added text through [type]. The callbacks are read from their State objects
 * at the time of the edit.
 */

class MirrorTextWatcher(private val textField: TvBridgeEditText, private val back: State<() -> Unit>, private val type: State<(String) -> Unit>) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { Unit }
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
                val now = s?.toString() ?: ""
                val prev = textField.mirror
                // An edit that leaves the text as last mirrored sends nothing.
                if (now == prev) return
                // Stored before the callbacks run, so an edit they trigger that leaves the text
                // unchanged hits the check above and returns.
                textField.mirror = now
                // Longest common prefix, but a boundary that would split a
                // surrogate pair is moved before the pair, so the whole pair
                // is sent again.
                val previousKept = prev.commonPrefixWith(now)
                // One back per UTF-16 unit of the removed tail.
                repeat(prev.length - previousKept.length) { back.value() }
                // For example, prev "abc" and now "abx" share the prefix "ab", so one back is sent
                // and then "x" is typed.
                if (now.length > previousKept.length) {
                    type.value(now.substring(previousKept.length))
                }
    }
}
