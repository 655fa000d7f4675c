/*
 * Wraps setNextPopupSeconds on the given SettingsViewModel as a one-argument function value,
 * discarding the Job that the setter returns.
 */
package com.norteren.doevstream.feature.settings

import kotlin.jvm.internal.AdaptedFunctionReference

internal class NextPopupSecondsReference(viewModel: Any?) : AdaptedFunctionReference(
    1,
    viewModel,
    SettingsViewModel::class.java,
    "setNextPopupSeconds",
    "setNextPopupSeconds(I)Lkotlinx/coroutines/Job;",
    8,
), Function1<Any?, Any?> {
    override fun invoke(p1: Any?) {
        // Any Number is truncated, so 4.7 becomes 4; null or non-numbers throw.
        invoke((p1 as Number).toInt())
    }

    fun invoke(p1: Int) {
        (receiver as SettingsViewModel).setNextPopupSeconds(p1)
    }
}
