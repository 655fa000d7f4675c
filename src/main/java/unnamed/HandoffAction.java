/*
 * Zero-argument action that runs the handoff for one playlist with a given view model and state.
 * Kind 0 routes to the settings screen's handler, and every other kind goes to the TV panel's
 * handler. All four fields are fixed at construction, so repeated calls repeat the same handoff.
 */
package unnamed;

import com.norteren.doevstream.feature.iptv.data.PlaylistEntity;
import com.norteren.doevstream.feature.iptv.handoff.IptvHandoffViewModel;
import com.norteren.doevstream.feature.iptv.ui.IptvSettingsKt;
import com.norteren.doevstream.feature.iptv.ui.IptvTvPanelKt;

public final class HandoffAction implements ii2 {
    public final byte kind;
    public final vx4 state;
    public final IptvHandoffViewModel viewModel;
    public final PlaylistEntity playlist;

    /**
     * The argument order puts kind last, unlike the other combined lambda classes.
     */
    public HandoffAction(PlaylistEntity playlist, IptvHandoffViewModel viewModel, vx4 state, byte kind) {
        this.kind = kind;
        this.playlist = playlist;
        this.viewModel = viewModel;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return IptvSettingsKt.onHandoff(this.playlist, this.viewModel, this.state);
            default:
                return IptvTvPanelKt.onHandoff(this.playlist, this.viewModel, this.state);
        }
    }
}
