/*
 * Wraps setAudioPreferredLanguage on the given SettingsViewModel as a one-argument function value,
 * discarding the Job that the setter returns.
 */
package com.norteren.doevstream.feature.settings

import kotlin.jvm.internal.AdaptedFunctionReference

internal class AudioPreferredLanguageReference(viewModel: Any?) : AdaptedFunctionReference(
    1,
    viewModel,
    SettingsViewModel::class.java,
    "setAudioPreferredLanguage",
    "setAudioPreferredLanguage(Ljava/lang/String;)Lkotlinx/coroutines/Job;",
    8,
), Function1<Any?, Any?> {
    override fun invoke(p1: Any?) {
        // A null or non-String argument throws here, before the view model is reached.
        invoke(p1 as String)
    }

    fun invoke(p1: String) {
        (receiver as SettingsViewModel).setAudioPreferredLanguage(p1)
    }
}
