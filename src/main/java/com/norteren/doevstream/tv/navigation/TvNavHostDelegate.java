/*
 * Kotlin one-argument function that casts its argument to NavBackStackEntry and returns
 * configurePopUpToStart's result; a non-null argument of another type throws ClassCastException.
 */
package com.norteren.doevstream.tv.navigation;

import kotlin.jvm.functions.Function1;
import androidx.navigation.NavBackStackEntry;

public final class TvNavHostDelegate implements Function1 {

    @Override
    public final Object invoke(Object target) {
        return TvNavHostKt$TvNavHost$7$1$6$1$11$4$1$1.configurePopUpToStart((NavBackStackEntry) target);
    }
}
