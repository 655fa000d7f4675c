/*
 * Keeps a private Editable in step with IME edits made through BaseInputConnection. After each
 * edit, report compares the buffer with the last string it sent, so onText fires only when the
 * text really changes, not on every call. Editor actions and an Enter key-up both go to onSubmit.
 * A Delete key-down is applied by hand at the cursor.
 */
package com.norteren.doevstream.tv.ui.search

import android.text.Editable
import android.text.Selection
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputMethodManager
import android.view.inputmethod.TextAttribute

// Input connection backed by its own buffer; reports buffer + selection as they are, hides the soft
// keyboard on every edit and forwards changed text to onText.
internal class MirrorConnection(
    private val view: View,
    initial: String,
    private val onSubmit: () -> Unit,
    private val onText: (String) -> Unit,
) : BaseInputConnection(
    view,
    true,
) {
    /**
     * The cursor starts at the end, so the first typed characters are appended after the initial
     * text.
     */
    private val buffer: Editable = SpannableStringBuilder(initial)
        .apply { Selection.setSelection(this, length) }
    /**
     * This is the last text passed to onText. It starts as initial, so no callback fires until an
     * edit actually changes the buffer.
     */
    private var reported: String = initial

    private fun report(result: Boolean): Boolean {
        view.context.getSystemService(InputMethodManager::class.java)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
        val s = buffer.toString()
        // Repeated or no-op calls are dropped here; for example, finishComposingText on unchanged
        // text produces no onText.
        if (s != reported) { reported = s; onText(s) }
        return result
    }

    /**
     * Returning buffer makes every super edit method change this buffer rather than any text owned
     * by view.
     */
    override fun getEditable(): Editable = buffer
    override fun getExtractedText(req: ExtractedTextRequest?, flags: Int) =
        ExtractedText().apply {
            text = buffer.toString()
            startOffset = 0; partialStartOffset = -1; partialEndOffset = -1
            // Without a selection span the getter returns a negative value, which is clamped to 0
            // before it goes to the IME.
            selectionStart = Selection.getSelectionStart(buffer).let { if (it < 0) 0 else it }
            selectionEnd = Selection.getSelectionEnd(buffer).let { if (it < 0) 0 else it }
        }

    override fun commitText(text: CharSequence?, newCursorPosition: Int) =
        report(super.commitText(text, newCursorPosition))

    override fun setComposingText(text: CharSequence?, newCursorPosition: Int) =
        report(super.setComposingText(text, newCursorPosition))

    override fun setComposingRegion(start: Int, end: Int) =
        report(super.setComposingRegion(start, end))

    override fun finishComposingText() = report(super.finishComposingText())

    override fun deleteSurroundingText(beforeLength: Int, afterLength: Int) =
        report(super.deleteSurroundingText(beforeLength, afterLength))

    override fun replaceText(
        start: Int, end: Int, text: CharSequence, newCursorPosition: Int,
        textAttribute: TextAttribute?,
    ) = report(super.replaceText(start, end, text, newCursorPosition, textAttribute))

    override fun endBatchEdit() = report(super.endBatchEdit())

    /**
     * Every action code submits, whatever imeAction the editor asked for.
     */
    override fun performEditorAction(actionCode: Int): Boolean {
        onSubmit()
        return true
    }

    override fun sendKeyEvent(event: KeyEvent): Boolean {
        view.context.getSystemService(InputMethodManager::class.java)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
        // Only the character before the selection end is removed. At position 0 nothing is
        // deleted, but report still runs.
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL) {
            val pos = Selection.getSelectionEnd(buffer).coerceAtLeast(0)
            if (pos > 0) buffer.delete(pos - 1, pos)
            return report(true)
        }
        // Enter is consumed on both down and up. Submitting only on up makes one press submit
        // once.
        if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.action == KeyEvent.ACTION_UP) onSubmit()
            return true
        }
        return super.sendKeyEvent(event)
    }
}
