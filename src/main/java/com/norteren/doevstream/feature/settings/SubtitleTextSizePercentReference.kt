/*
 * Wraps setSubtitleTextSizePercent on the given SettingsViewModel as a one-argument function
 * value, discarding the Job that the setter returns.
 */
package com.norteren.doevstream.feature.settings

import kotlin.jvm.internal.AdaptedFunctionReference

internal class SubtitleTextSizePercentReference(viewModel: Any?) : AdaptedFunctionReference(
    1,
    viewModel,
    SettingsViewModel::class.java,
    "setSubtitleTextSizePercent",
    "setSubtitleTextSizePercent(I)Lkotlinx/coroutines/Job;",
    8,
), Function1<Any?, Any?> {
    override fun invoke(p1: Any?) {
        // Any Number is truncated, so 87.5 becomes 87; null or non-numbers throw here.
        invoke((p1 as Number).toInt())
    }

    fun invoke(p1: Int) {
        (receiver as SettingsViewModel).setSubtitleTextSizePercent(p1)
    }
}
