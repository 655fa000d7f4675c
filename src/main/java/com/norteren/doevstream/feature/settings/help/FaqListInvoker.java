/*
 * Adapts the TV and phone FAQ list drawers to one Function2 of a Composer and an int. The
 * constructor captures the items, the strings, two callbacks, an int and a selector byte. Each
 * invoke copies these into locals and forwards them, together with the cast arguments, to the
 * drawer that the byte selects.
 */
package com.norteren.doevstream.feature.settings.help;

import java.util.List;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Draws the TV or phone FAQ list, chosen by the selector byte.
 */
public final class FaqListInvoker implements Function2 {
    public final List items;
    public final FaqStrings strings;
    public final Function0 onOpen;
    public final Function0 onClose;
    /**
     * This int is passed unchanged as the fifth argument to whichever list drawer runs.
     */
    public final int $open;
    public final byte $suffix;

    @Override
    public final Object invoke(Object value, Object value2) {
        byte b = this.$suffix;
        List list = items;
        FaqStrings faqStrings = strings;
        Function0 function0 = onOpen;
        Function0 function02 = onClose;
        int i = $open;
        switch (b) {
            case 0:
                return HelpFaqKt.drawTvFaq(list, faqStrings, function0, function02, i, (Composer) value, (Integer) value2);
            // Selector 0 gives the TV list, and every other byte value gives the phone list.
            default:
                return HelpFaqKt.drawPhoneFaq(list, faqStrings, function0, function02, i, (Composer) value, (Integer) value2);
        }
    }

    public FaqListInvoker(List list, FaqStrings faqStrings, Function0 function0, Function0 function02, int $open, byte b) {
        $suffix = b;
        items = list;
        strings = faqStrings;
        onOpen = function0;
        onClose = function02;
        this.$open = $open;
    }
}
