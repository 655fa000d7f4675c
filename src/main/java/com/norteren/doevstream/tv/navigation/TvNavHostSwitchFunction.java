/*
 * Kotlin one-argument function that routes a NavBackStackEntry to one of two pop-up-to-start
 * helpers, chosen by the selector fixed at construction.
 */
package com.norteren.doevstream.tv.navigation;

import kotlin.jvm.functions.Function1;
import androidx.navigation.NavBackStackEntry;

public final class TvNavHostSwitchFunction implements Function1 {

    // Chooses which of the two configurations invoke applies
    public final byte selector;

    public TvNavHostSwitchFunction(byte selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object target) {
        byte index = this.selector;
        NavBackStackEntry entry = (NavBackStackEntry) target;
        // Only 0 picks configurePopUpToStart; every other value, such as 1 or -1, falls to
        // configurePopUpToStartOnce.
        switch (index) {
            case 0:
                return TvNavHostKt$TvNavHost$5$1.configurePopUpToStart(entry);
            default:
                return TvNavHostKt$TvNavHost$5$1.configurePopUpToStartOnce(entry);
        }
    }
}
