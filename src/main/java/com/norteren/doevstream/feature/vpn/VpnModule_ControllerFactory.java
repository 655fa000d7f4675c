/*
 * Supplies VpnController to Dagger. Each get fetches a Context from the provider and delegates to
 * VpnModule's controller method.
 */
package com.norteren.doevstream.feature.vpn;

import android.content.Context;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class VpnModule_ControllerFactory implements Provider {
    private final Provider cProvider;

    private VpnModule_ControllerFactory(Provider cProvider) {
        this.cProvider = cProvider;
    }

    @Override
    public VpnController get() {
        return controller((Context) cProvider.get());
    }

    public static VpnModule_ControllerFactory create(Provider contextProvider) {
        return new VpnModule_ControllerFactory(contextProvider);
    }

    public static VpnController controller(Context context) {
        VpnController controller = VpnModule.INSTANCE.controller(context);
        // A null result from VpnModule.controller makes this call throw, so a missing controller
        // fails when it is provided rather than later when it is used.
        Preconditions.checkNotNullFromProvides(controller);
        return controller;
    }
}
