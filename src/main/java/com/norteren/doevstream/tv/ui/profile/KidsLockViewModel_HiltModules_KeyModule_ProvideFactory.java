/*
 * Wraps KidsLockViewModel_HiltModules.KeyModule.provide as a Dagger provider, so get always yields
 * Boolean true.
 */
package com.norteren.doevstream.tv.ui.profile;

import dagger.internal.Provider;

public final class KidsLockViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
    @Override
    public Boolean get() {
        return provide();
    }

    public static KidsLockViewModel_HiltModules_KeyModule_ProvideFactory create() {
        // The factory holds no state, so one shared instance serves every caller; it is created
        // when InstanceHolder is first loaded.
        return InstanceHolder.INSTANCE;
    }

    public static boolean provide() {
        return KidsLockViewModel_HiltModules.KeyModule.provide();
    }

    public static final class InstanceHolder {
        static final KidsLockViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new KidsLockViewModel_HiltModules_KeyModule_ProvideFactory();

        private InstanceHolder() {
        }
    }
}
