package com.norteren.doevstream.core.ui.util

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * String resource id with format arguments, resolved to text with [resolve].
 */
data class UiText(@StringRes val id: Int, val args: List<Any> = emptyList()) {
    /** Resolves the text to a String using the given [Context]. */
    fun resolve(context: Context): String = context.getString(id, *args.toTypedArray())

    /** Resolves the text to a String from within a @Composable context. */
    @Composable
    fun resolve(): String = stringResource(id, *args.toTypedArray())
}
