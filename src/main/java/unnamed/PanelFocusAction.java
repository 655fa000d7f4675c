/*
 * A one-argument callback bound to a panel focus and a value. Kind 0 treats its argument as an
 * effect scope and runs the focus effect. Every other kind treats the argument as a focus status
 * and runs the focus-change rescue. Each branch returns that call's result.
 */
package unnamed;

import com.norteren.doevstream.feature.iptv.ui.IptvTvPanelKt;
import com.norteren.doevstream.feature.iptv.ui.PanelFocus;

public final class PanelFocusAction implements Function1 {

    public final byte kind;
    public final PanelFocus focus;
    public final Object value;

    public PanelFocusAction(PanelFocus focus, Object value, byte kind) {
        this.kind = kind;
        this.focus = focus;
        this.value = value;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return IptvTvPanelKt.focusEffect(this.focus, this.value, (EffectScope) obj);
            default:
                return IptvTvPanelKt.onFocusChangedRescue(this.focus, this.value, (FocusStatus) obj);
        }
    }
}
