/*
 * Packages a PanelFocus and a MutableState as a no-argument callback. lambdaId 0 calls
 * IptvTvPanelKt.onFieldReset, and any other value calls onFieldAction, both with the same focus
 * and state.
 */
package com.norteren.doevstream.feature.iptv.ui;

import kotlin.jvm.functions.Function0;
import androidx.compose.runtime.MutableState;

public final class IptvTvPanelAction implements Function0 {
    // Selects which panel lambda body this instance runs.
    public final byte lambdaId;
    public final MutableState state;
    public final PanelFocus focus;

    public IptvTvPanelAction(PanelFocus panelFocus, MutableState mutableState, byte b) {
        this.lambdaId = b;
        this.state = mutableState;
        this.focus = panelFocus;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.lambdaId) {
            case 0:
                MutableState mutableState = this.state;
                // Whatever the panel function returns is handed back unchanged as the callback
                // result.
                return IptvTvPanelKt.onFieldReset(this.focus, mutableState);
            default:
                MutableState mutableState2 = this.state;
                return IptvTvPanelKt.onFieldAction(this.focus, mutableState2);
        }
    }
}
