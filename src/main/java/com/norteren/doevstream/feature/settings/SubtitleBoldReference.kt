/*
 * Wraps setSubtitleBold on the given SettingsViewModel as a one-argument function value,
 * discarding the Job that the setter returns.
 */
package com.norteren.doevstream.feature.settings

import kotlin.jvm.internal.AdaptedFunctionReference

internal class SubtitleBoldReference(viewModel: Any?) : AdaptedFunctionReference(
    1,
    viewModel,
    SettingsViewModel::class.java,
    "setSubtitleBold",
    "setSubtitleBold(Z)Lkotlinx/coroutines/Job;",
    8,
), Function1<Any?, Any?> {
    override fun invoke(p1: Any?) {
        // A null or non-Boolean argument throws here, before the view model is reached.
        invoke(p1 as Boolean)
    }

    fun invoke(p1: Boolean) {
        (receiver as SettingsViewModel).setSubtitleBold(p1)
    }
}
