package com.norteren.doevstream.tv.ui.search

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.ui.Modifier

/** Walks the [ContextWrapper] chain up to its [Activity], or returns null if there is none. */
internal fun Context.findActivity(): Activity? {
    var context = this
    // Stops at the first Activity. A non-wrapper context without one ends the walk with null.
    while (context !is Activity) {
        if (context !is ContextWrapper) return null
        // Unwraps one layer per step, so a themed wrapper around an Activity resolves in one step.
        context = context.baseContext
    }
    return context
}

/**
 * Attaches a [RemoteKeyboardInputElement] that mirrors [query], reports edits to [onQueryChange]
 * and calls [onSubmit] on the editor action, configured by [kind].
 */
internal fun Modifier.remoteKeyboardInput(
    query: String,
    onQueryChange: (String) -> Unit,
    kind: RemoteInputKind = RemoteInputKind.Search,
    onSubmit: (() -> Unit)? = null,
): Modifier = then(
    RemoteKeyboardInputElement(
        query = query,
        onQueryChange = onQueryChange,
        kind = kind,
        onSubmit = onSubmit,
    ),
)
