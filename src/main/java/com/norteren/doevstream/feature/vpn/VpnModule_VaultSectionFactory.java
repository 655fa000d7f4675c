/*
 * Supplies a VaultSection to Dagger. Each get fetches a VpnStore and passes it to VpnModule's
 * vaultSection method, so the section is built over that store.
 */
package com.norteren.doevstream.feature.vpn;

import com.norteren.doevstream.feature.iptv.sync.VaultSection;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class VpnModule_VaultSectionFactory implements Provider {
    private final Provider storeProvider;

    private VpnModule_VaultSectionFactory(Provider storeProvider) {
        this.storeProvider = storeProvider;
    }

    @Override
    public VaultSection get() {
        return vaultSection((VpnStore) storeProvider.get());
    }

    public static VpnModule_VaultSectionFactory create(Provider storeProvider) {
        return new VpnModule_VaultSectionFactory(storeProvider);
    }

    public static VaultSection vaultSection(VpnStore store) {
        VaultSection section = VpnModule.INSTANCE.vaultSection(store);
        // A null section from VpnModule.vaultSection makes this call throw, so the failure
        // surfaces at provision rather than later in the code that consumes the section.
        Preconditions.checkNotNullFromProvides(section);
        return section;
    }
}
