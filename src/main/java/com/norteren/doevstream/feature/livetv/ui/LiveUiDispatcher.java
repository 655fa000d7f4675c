/*
 * Wraps one of two static helpers as a single Function1 that takes a DisposableEffectScope, with
 * kind choosing which helper gets target.
 */
package com.norteren.doevstream.feature.livetv.ui;

import unnamed.f76;
import androidx.compose.runtime.DisposableEffectScope;
import kotlin.jvm.functions.Function1;
import unnamed.vx4;

public final class LiveUiDispatcher implements Function1 {
    public final byte kind;
    public final Object target;

    public LiveUiDispatcher(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object o) {
        Object target = this.target;
        switch (kind) {
            case 0: {
                return LiveFullscreenKt$FullscreenContent$6$1.resetOffset((f76) target, (DisposableEffectScope) o);
            }
            // Any kind other than 0 lands here, so target must then be a vx4 or the cast throws
            // ClassCastException.
            default: {
                return LiveWheelKt$LiveWheel$10$1.resetDragAccum((vx4) target, (DisposableEffectScope) o);
            }
        }
    }
}
