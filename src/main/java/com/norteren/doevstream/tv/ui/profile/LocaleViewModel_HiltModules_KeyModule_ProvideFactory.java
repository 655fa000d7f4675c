/*
 * Wraps LocaleViewModel_HiltModules.KeyModule.provide as a Dagger provider, so get always yields
 * Boolean true.
 */
package com.norteren.doevstream.tv.ui.profile;

import dagger.internal.Provider;

public final class LocaleViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
    @Override
    public Boolean get() {
        return provide();
    }

    public static LocaleViewModel_HiltModules_KeyModule_ProvideFactory create() {
        // The factory holds no state, so one shared instance serves every caller; it is built when
        // InstanceHolder first loads.
        return InstanceHolder.INSTANCE;
    }

    public static boolean provide() {
        return LocaleViewModel_HiltModules.KeyModule.provide();
    }

    public static final class InstanceHolder {
        static final LocaleViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LocaleViewModel_HiltModules_KeyModule_ProvideFactory();

        private InstanceHolder() {
        }
    }
}
