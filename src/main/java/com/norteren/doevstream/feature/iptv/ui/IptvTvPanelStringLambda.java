/*
 * Turns a PanelFocus and a MutableState into a one-argument callback that takes a String. lambdaId
 * 0 forwards the value to IptvTvPanelKt.bindPanelField, and any other id forwards it to
 * onFieldChanged.
 */
package com.norteren.doevstream.feature.iptv.ui;

import kotlin.jvm.functions.Function1;
import androidx.compose.runtime.MutableState;

public final class IptvTvPanelStringLambda implements Function1 {
    // Selects which panel lambda body this instance runs.
    public final byte lambdaId;
    public final MutableState state;
    public final PanelFocus focus;

    public IptvTvPanelStringLambda(PanelFocus panelFocus, MutableState mutableState, byte b) {
        this.lambdaId = b;
        this.state = mutableState;
        this.focus = panelFocus;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.lambdaId) {
            case 0:
                MutableState mutableState = this.state;
                // The argument is cast to String without a check, so invoking with another type
                // throws ClassCastException, while null passes the cast.
                String str = (String) obj;
                return IptvTvPanelKt.bindPanelField(this.focus, mutableState, str);
            default:
                MutableState mutableState2 = this.state;
                String str2 = (String) obj;
                return IptvTvPanelKt.onFieldChanged(this.focus, mutableState2, str2);
        }
    }
}
