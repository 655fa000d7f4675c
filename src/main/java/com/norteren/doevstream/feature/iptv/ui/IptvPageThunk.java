/*
 * Wraps a LazyListState as a no-argument function that reports visible item indices from either
 * IptvPhonePage or IptvTenFootPage, depending on lambdaId.
 */
package com.norteren.doevstream.feature.iptv.ui;

import kotlin.jvm.functions.Function0;
import androidx.compose.foundation.lazy.LazyListState;

public final class IptvPageThunk implements Function0 {
    // Selects which page's lambda body this instance runs.
    public final byte lambdaId;
    public final LazyListState listState;

    public IptvPageThunk(LazyListState lazyListState, byte b) {
        this.lambdaId = b;
        this.listState = lazyListState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.lambdaId) {
            case 0:
                LazyListState lazyListState = this.listState;
                return IptvPhonePageKt$IptvPhonePage$7$1.visibleIndices(lazyListState);
            // Any lambdaId other than 0 falls through to the IptvTenFootPage variant, so an
            // unexpected id still returns a result instead of failing.
            default:
                LazyListState lazyListState2 = this.listState;
                return IptvTenFootPageKt$IptvTenFootPage$7$1.visibleItemIndices(lazyListState2);
        }
    }
}
