/*
 * Supplies VpnStore to Dagger. Each get fetches a Context from the provider and passes it to
 * VpnModule's store method.
 */
package com.norteren.doevstream.feature.vpn;

import android.content.Context;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class VpnModule_StoreFactory implements Provider {
    private final Provider cProvider;

    private VpnModule_StoreFactory(Provider cProvider) {
        this.cProvider = cProvider;
    }

    @Override
    public VpnStore get() {
        return store((Context) cProvider.get());
    }

    public static VpnModule_StoreFactory create(Provider contextProvider) {
        return new VpnModule_StoreFactory(contextProvider);
    }

    public static VpnStore store(Context context) {
        VpnStore store = VpnModule.INSTANCE.store(context);
        // A null store from VpnModule.store makes this call throw, so the failure happens when the
        // store is provided rather than when it is first used.
        Preconditions.checkNotNullFromProvides(store);
        return store;
    }
}
