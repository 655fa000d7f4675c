package com.norteren.doevstream.core.ui.util

import android.content.Context
import androidx.annotation.StringRes

/**
 * String resources for code outside composition (view models, repositories), which hold the
 * application context and so follow the system locale.
 */
object AppStrings {
    /**
     * The string [resId], formatted with [args] when there are any. Without args the text is
     * returned as written, so a literal `%` needs no escaping.
     */
    fun get(context: Context, @StringRes resId: Int, vararg args: Any): String =
        if (args.isEmpty()) context.getString(resId) else context.getString(resId, *args)
}
