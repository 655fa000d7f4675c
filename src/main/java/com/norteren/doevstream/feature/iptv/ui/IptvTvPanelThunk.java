/*
 * Binds panel data to a deferred no-argument call into IptvTvPanelKt. The constructor chosen
 * decides both lambdaId and what payload holds. A PanelPayload leads to bindPanelPayload, and a
 * Function0 array leads to bindPanelBodyState. Both receive the same focus, state and map.
 */
package com.norteren.doevstream.feature.iptv.ui;

import java.util.Map;

import kotlin.jvm.functions.Function0;
import androidx.compose.runtime.MutableState;
import unnamed.PanelPayload;

public final class IptvTvPanelThunk implements Function0 {
    // 0 when built with a PanelPayload, 1 when built with a Function0 array.
    public final byte lambdaId;
    public final Map map;
    public final MutableState state;
    /**
     * Typed as Object because it holds either a PanelPayload or a Function0 array. invoke casts it
     * back according to lambdaId, so the two must stay paired as each constructor sets them.
     */
    public final Object payload;
    public final PanelFocus focus;

    public IptvTvPanelThunk(PanelFocus panelFocus, PanelPayload panelPayload, MutableState mutableState, Map map) {
        this.lambdaId = 0;
        this.focus = panelFocus;
        this.payload = panelPayload;
        this.state = mutableState;
        this.map = map;
    }

    public IptvTvPanelThunk(PanelFocus panelFocus, Function0[] function0Arr, Map map, MutableState mutableState) {
        this.lambdaId = 1;
        this.focus = panelFocus;
        this.payload = function0Arr;
        this.map = map;
        this.state = mutableState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.lambdaId) {
            case 0:
                return IptvTvPanelKt.bindPanelPayload(this.focus, (PanelPayload) this.payload, this.state, this.map);
            default:
                return IptvTvPanelKt.bindPanelBodyState(this.focus, (Function0[]) this.payload, this.map, this.state);
        }
    }
}
