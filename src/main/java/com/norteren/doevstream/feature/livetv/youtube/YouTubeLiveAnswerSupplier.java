/*
 * Returns the result of YouTubeLiveRepository.Answer.create() on every invoke, as a Function0.
 */
package com.norteren.doevstream.feature.livetv.youtube;

import kotlin.jvm.functions.Function0;

public final class YouTubeLiveAnswerSupplier implements Function0 {
    @Override
    public final Object invoke() {
        return YouTubeLiveRepository.Answer.create();
    }
}
