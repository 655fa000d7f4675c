/*
 * Wraps setSubtitleVerticalOffsetPercent on the given SettingsViewModel as a one-argument function
 * value, discarding the Job that the setter returns.
 */
package com.norteren.doevstream.feature.settings

import kotlin.jvm.internal.AdaptedFunctionReference

internal class SubtitleVerticalOffsetPercentReference(viewModel: Any?) : AdaptedFunctionReference(
    1,
    viewModel,
    SettingsViewModel::class.java,
    "setSubtitleVerticalOffsetPercent",
    "setSubtitleVerticalOffsetPercent(I)Lkotlinx/coroutines/Job;",
    8,
), Function1<Any?, Any?> {
    override fun invoke(p1: Any?) {
        // Any Number is truncated toward zero, so -3.6 becomes -3; null or non-numbers throw.
        invoke((p1 as Number).toInt())
    }

    fun invoke(p1: Int) {
        (receiver as SettingsViewModel).setSubtitleVerticalOffsetPercent(p1)
    }
}
