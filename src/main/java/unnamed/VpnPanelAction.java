/*
 * A zero-argument action for a VPN panel toggle. It holds a view model and a state, and the kind
 * byte picks the toggle: 0 for the kill switch, 1 for sync, and any other value for auto-connect.
 * It returns that call's result.
 */
package unnamed;

import com.norteren.doevstream.feature.vpn.ui.VpnTvPanelKt;
import com.norteren.doevstream.feature.vpn.ui.VpnViewModel;

public final class VpnPanelAction implements Function0 {

    public final byte kind;
    public final VpnViewModel model;
    public final State scope;

    public VpnPanelAction(VpnViewModel vpnViewModel, State state, byte kind) {
        this.kind = kind;
        this.model = vpnViewModel;
        this.scope = state;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return VpnTvPanelKt.toggleKillSwitch(this.model, this.scope);
            case 1:
                return VpnTvPanelKt.toggleSync(this.model, this.scope);
            default:
                return VpnTvPanelKt.toggleAutoConnect(this.model, this.scope);
        }
    }
}
