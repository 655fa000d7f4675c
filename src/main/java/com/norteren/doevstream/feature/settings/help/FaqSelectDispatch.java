/*
 * Adapts the phone and TV FAQ footer drawers to one Function3 and captures the strings, a callback
 * and a selector byte. Each invoke forwards these, with the cast ColumnScope, Composer and Integer
 * arguments, to one footer.
 */
package com.norteren.doevstream.feature.settings.help;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

/**
 * Draws the phone or TV FAQ footer, chosen by the selector byte.
 */
public final class FaqSelectDispatch implements Function3 {
    public final FaqStrings strings;
    public final Function0 onSelect;
    public final byte $suffix;

    @Override
    public final Object invoke(Object value, Object value2, Object value3) {
        byte b = this.$suffix;
        FaqStrings faqStrings = strings;
        Function0 function0 = onSelect;
        switch (b) {
            case 0:
                // Selector 0 draws the phone footer, and any other byte, not only 1, draws the TV
                // footer.
                return HelpFaqKt.drawPhoneFooter(faqStrings, function0, (ColumnScope) value, (Composer) value2, (Integer) value3);
            default:
                return HelpFaqKt.drawTvFooter(faqStrings, function0, (ColumnScope) value, (Composer) value2, (Integer) value3);
        }
    }

    public FaqSelectDispatch(FaqStrings faqStrings, Function0 function0, byte b) {
        $suffix = b;
        strings = faqStrings;
        onSelect = function0;
    }
}
