/*
 * Adapts three FAQ text drawers to one Function3, so a single object can stand where a
 * three-argument function is expected. The constructor captures the strings and a selector byte,
 * and each invoke casts its arguments and forwards them, with those strings, to the drawer that
 * the byte picks.
 */
package com.norteren.doevstream.feature.settings.help;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function3;
import unnamed.HeaderScope;

/**
 * Draws one of three FAQ text blocks, chosen by the selector byte.
 */
public final class FaqByteDispatch implements Function3 {
    public final FaqStrings strings;
    public final byte $suffix;

    @Override
    public final Object invoke(Object value, Object value2, Object value3) {
        byte b = this.$suffix;
        FaqStrings faqStrings = strings;
        switch (b) {
            case 0:
                // For selector 0 the first argument must be a HeaderScope, and for every other
                // selector it must be a ColumnScope, or the cast throws ClassCastException.
                return HelpFaqKt.drawTvHeader(faqStrings, (HeaderScope) value, (Composer) value2, (Integer) value3);
            case 1:
                return HelpFaqKt.drawPhoneIntro(faqStrings, (ColumnScope) value, (Composer) value2, (Integer) value3);
            // Any byte other than 0 or 1 falls through to the feedback text.
            default:
                return HelpFaqKt.drawFeedbackText(faqStrings, (ColumnScope) value, (Composer) value2, (Integer) value3);
        }
    }

    public FaqByteDispatch(FaqStrings faqStrings, byte b) {
        $suffix = b;
        strings = faqStrings;
    }
}
