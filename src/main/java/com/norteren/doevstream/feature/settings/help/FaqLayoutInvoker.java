/*
 * Wraps the FAQ dialog content as a Function2 of a Composer and an int, so it can be passed
 * wherever a two-argument function is expected. The constructor captures a coroutine scope, a
 * layout, the strings, two click callbacks and a state holder, and each invoke casts its two
 * arguments and passes them after these captured values to the dialog-content drawer.
 */
package com.norteren.doevstream.feature.settings.help;

import com.norteren.doevstream.feature.settings.legal.LegalLayout;

import androidx.compose.runtime.Composer;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

/**
 * Draws the FAQ dialog content with the captured layout, strings and callbacks.
 */
public final class FaqLayoutInvoker implements Function2 {
    public final CoroutineScope scope;
    public final LegalLayout layout;
    public final FaqStrings strings;
    public final Function0 onLinkClick;
    public final Function0 onEmailClick;
    /**
     * This field is typed as read-only State, although the constructor requires a MutableState, so
     * through this field the class can only read the value.
     */
    public final State state;

    @Override
    public final Object invoke(Object value, Object value2) {
        Composer composer = (Composer) value;
        int changed = (Integer) value2;
        return HelpFaqKt.drawDialogContent(scope, layout, strings, onLinkClick, onEmailClick, state, composer, changed);
    }

    public FaqLayoutInvoker(CoroutineScope coroutineScope, LegalLayout legalLayout, FaqStrings faqStrings, Function0 function0, Function0 function02, MutableState state) {
        scope = coroutineScope;
        layout = legalLayout;
        strings = faqStrings;
        onLinkClick = function0;
        onEmailClick = function02;
        this.state = state;
    }
}
