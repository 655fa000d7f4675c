package com.norteren.doevstream.feature.updater;

import kotlin.jvm.functions.Function1;

/**
 * Passes each byte to the download helper's byte formatter.
 */
public final class ApkDownloadInvoker implements Function1 {
    /**
     * Each argument must be a Byte; any other type fails the cast.
     */
    @Override
    public final Object invoke(Object value) {
        return ApkUpdater$download$2.formatHexByte((Byte) value);
    }
}
