/*
 * Wraps setSubtitleBackgroundColor on the given SettingsViewModel as a one-argument function
 * value, discarding the Job that the setter returns.
 */
package com.norteren.doevstream.feature.settings

import kotlin.jvm.internal.AdaptedFunctionReference

internal class SubtitleBackgroundColorReference(viewModel: Any?) : AdaptedFunctionReference(
    1,
    viewModel,
    SettingsViewModel::class.java,
    "setSubtitleBackgroundColor",
    "setSubtitleBackgroundColor(I)Lkotlinx/coroutines/Job;",
    8,
), Function1<Any?, Any?> {
    override fun invoke(p1: Any?) {
        // Any Number is narrowed to Int, so a Long keeps only its low 32 bits; null throws.
        invoke((p1 as Number).toInt())
    }

    fun invoke(p1: Int) {
        (receiver as SettingsViewModel).setSubtitleBackgroundColor(p1)
    }
}
