/*
 * Kotlin one-argument function that casts its argument to Long and returns onDelayFinished's
 * result.
 */
package com.norteren.doevstream.tv.livetv;

import kotlin.jvm.functions.Function1;

public final class WarmUpAfterFirstFrameAdapter implements Function1 {

    @Override
    public final Object invoke(Object object) {
        return FlavorIptv$WarmUpAfterFirstFrame$1$1.onDelayFinished((Long) object);
    }
}
