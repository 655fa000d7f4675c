/*
 * Wraps ProfileSelectorViewModel_HiltModules.KeyModule.provide as a Dagger provider, so get always
 * yields Boolean true.
 */
package com.norteren.doevstream.tv.ui.profile;

import dagger.internal.Provider;

public final class ProfileSelectorViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
    @Override
    public Boolean get() {
        return provide();
    }

    public static ProfileSelectorViewModel_HiltModules_KeyModule_ProvideFactory create() {
        // The factory holds no state, so one shared instance serves every caller; it is created
        // when the InstanceHolder class is first loaded.
        return InstanceHolder.INSTANCE;
    }

    public static boolean provide() {
        return ProfileSelectorViewModel_HiltModules.KeyModule.provide();
    }

    public static final class InstanceHolder {
        static final ProfileSelectorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProfileSelectorViewModel_HiltModules_KeyModule_ProvideFactory();

        private InstanceHolder() {
        }
    }
}
