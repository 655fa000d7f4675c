/*
 * Runs a Compose modifier node that takes over text input for a search field while keeping the
 * on-screen system keyboard hidden. On attach it opens a platform text input session, switches the
 * activity window to an always-hidden keyboard mode and saves the old mode, which onDetach
 * restores. Each connection the session creates reports text edits; the node filters them for
 * digits and length, stores the result in query and passes it to onQueryChange. When the caller
 * pushes a different query through update, input restarts so the connection picks up the new text.
 */
package com.norteren.doevstream.tv.ui.search

import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.PlatformTextInputMethodRequest
import androidx.compose.ui.platform.PlatformTextInputModifierNode
import androidx.compose.ui.platform.establishTextInputSession
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class RemoteKeyboardInputNode(
    private var query: String,
    private var onQueryChange: (String) -> Unit,
    private val kind: RemoteInputKind,
    private var onSubmit: (() -> Unit)?,
) : Modifier.Node(), PlatformTextInputModifierNode {

    private var view: View? = null
    /**
     * The window's soft input mode from before this node changed it; it stays null if no activity
     * window was found, and then nothing is restored on detach.
     */
    private var savedSoftInputMode: Int? = null
    /**
     * Only the most recently created connection may change the query; edits from older
     * connections, or from any connection after detach, are ignored.
     */
    private var activeConnection: MirrorConnection? = null

    override fun onAttach() {
        coroutineScope.launch {
            establishTextInputSession {
                val androidSession = this
                val inputView = androidSession.view
                this@RemoteKeyboardInputNode.view = inputView

                // Keep the system IME hidden while this node owns text input;
                // the text is mirrored through the connection below instead.
                val window = inputView.context
                    .findActivity()
                    ?.window
                if (window != null) {
                    val mode = window.attributes.softInputMode
                    savedSoftInputMode = mode
                    // Only the state bits are replaced with ALWAYS_HIDDEN; adjust flags such as
                    // resize or pan in the same value are kept.
                    val hiddenMode = (mode and WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE.inv()) or
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    window.setSoftInputMode(hiddenMode)
                }
                hideSystemKeyboardSoon(inputView)

                androidSession.startInputMethod(
                    object : PlatformTextInputMethodRequest {
                        override fun createInputConnection(outAttributes: EditorInfo): InputConnection {
                            outAttributes.inputType = kind.inputType
                            outAttributes.imeOptions = kind.imeAction or EditorInfo.IME_FLAG_NO_FULLSCREEN
                            // Places the cursor at the end of the current text, so for "123" the
                            // selection starts and ends at 3.
                            outAttributes.initialSelStart = query.length
                            outAttributes.initialSelEnd = query.length
                            // The onText lambda must compare against its own connection, which
                            // exists only after the constructor returns, so the variable is
                            // declared first and assigned afterwards.
                            lateinit var connection: MirrorConnection
                            val boundConnection = MirrorConnection(
                                view = androidSession.view,
                                initial = query,
                                onSubmit = { onSubmit?.invoke() },
                                onText = { extracted ->
                                    if (connection === activeConnection) {
                                        // For example, with digitsOnly and maxLength 4, the edit
                                        // "12a345" becomes "1234"; because that differs from what
                                        // was typed, input is restarted.
                                        val sanitized = if (kind.digitsOnly) {
                                            extracted.filter { it.isDigit() }
                                        } else {
                                            extracted
                                        }.take(kind.maxLength)
                                        // Skips the callback when the filtered text equals the
                                        // stored query, so edits that change nothing do not notify
                                        // the caller.
                                        if (sanitized != query) {
                                            query = sanitized
                                            onQueryChange(sanitized)
                                        }
                                        if (sanitized != extracted) {
                                            // Part of the edit was filtered out; restart input so
                                            // the IME picks up the sanitized text.
                                            val imm = inputView.context.getSystemService(InputMethodManager::class.java)
                                            imm?.restartInput(androidSession.view)
                                        }
                                    }
                                },
                            )
                            connection = boundConnection
                            activeConnection = connection
                            return connection
                        }
                    },
                )
            }
        }
    }

    override fun onDetach() {
        // Cleared first so any edit arriving after detach fails the activeConnection check in
        // onText.
        activeConnection = null
        // Restore the window's original soft input mode.
        view?.let { inputView ->
            savedSoftInputMode?.let { mode ->
                inputView.context.findActivity()?.window?.setSoftInputMode(mode)
            }
        }
        savedSoftInputMode = null
        view = null
    }

    override fun onLayoutDirectionChange() = Unit
    override fun onDensityChange() = Unit

    fun update(
        newQuery: String,
        newOnQueryChange: (String) -> Unit,
        newOnSubmit: (() -> Unit)?,
    ) {
        // The callbacks are always replaced, so later edits use the caller's latest lambdas even
        // when the query has not changed.
        onQueryChange = newOnQueryChange
        onSubmit = newOnSubmit
        // When the caller echoes back a value this node just reported, it equals query, so input
        // is not restarted.
        if (newQuery != query) {
            query = newQuery
            view?.let { inputView ->
                val imm = inputView.context.getSystemService(InputMethodManager::class.java)
                imm?.restartInput(inputView)
                hideSystemKeyboardSoon(inputView)
            }
        }
    }

    private fun hideSystemKeyboardSoon(inputView: View) {
        // Hide the system IME three times, 120 ms apart, through the input service.
        coroutineScope.launch {
            repeat(3) {
                delay(120)
                inputView.context.getSystemService(InputMethodManager::class.java)
                    ?.hideSoftInputFromWindow(inputView.windowToken, 0)
            }
        }
    }
}
