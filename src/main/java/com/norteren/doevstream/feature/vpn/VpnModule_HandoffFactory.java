/*
 * Supplies a HandoffExtension to Dagger. Each get fetches a VpnStore and passes it to VpnModule's
 * handoff method.
 */
package com.norteren.doevstream.feature.vpn;

import com.norteren.doevstream.feature.iptv.handoff.HandoffExtension;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class VpnModule_HandoffFactory implements Provider {
    private final Provider storeProvider;

    private VpnModule_HandoffFactory(Provider storeProvider) {
        this.storeProvider = storeProvider;
    }

    @Override
    public HandoffExtension get() {
        return handoff((VpnStore) storeProvider.get());
    }

    public static VpnModule_HandoffFactory create(Provider storeProvider) {
        return new VpnModule_HandoffFactory(storeProvider);
    }

    public static HandoffExtension handoff(VpnStore store) {
        HandoffExtension extension = VpnModule.INSTANCE.handoff(store);
        // A null extension from VpnModule.handoff makes this call throw, so the failure surfaces
        // here rather than later in the code that uses it.
        Preconditions.checkNotNullFromProvides(extension);
        return extension;
    }
}
