/*
 * Turns one of two VpnConfigParser integer setters into a ki2 function bound to a WireGuard
 * Interface.Builder. The selector byte picks which setter receives the Integer argument.
 */
package unnamed;

import com.norteren.doevstream.feature.vpn.VpnConfigParser;
import com.wireguard.config.Interface;

public final class InterfaceBuilderFunction implements ki2 {
    public final byte selector;
    public final Interface.Builder builder;

    public InterfaceBuilderFunction(Interface.Builder builder, byte b) {
        this.selector = b;
        this.builder = builder;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.selector) {
            case 0:
                return VpnConfigParser.applyPrimaryIntegerSetting(this.builder, (Integer) obj);
            // Any selector other than 0 takes this branch.
            default:
                return VpnConfigParser.applySecondaryIntegerSetting(this.builder, (Integer) obj);
        }
    }
}
