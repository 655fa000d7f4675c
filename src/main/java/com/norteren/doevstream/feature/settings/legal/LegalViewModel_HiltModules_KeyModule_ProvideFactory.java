/*
 * Exposes KeyModule.provide to Dagger as a Provider, and its get always returns a boxed true.
 */
package com.norteren.doevstream.feature.settings.legal;

import dagger.internal.Provider;

public final class LegalViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
    @Override
    public Boolean get() {
        return provide();
    }

    public static LegalViewModel_HiltModules_KeyModule_ProvideFactory create() {
        // create never allocates. It returns one shared instance, which is built when
        // InstanceHolder is first initialized.
        return InstanceHolder.INSTANCE;
    }

    public static boolean provide() {
        return LegalViewModel_HiltModules.KeyModule.provide();
    }

    public static final class InstanceHolder {
        static final LegalViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LegalViewModel_HiltModules_KeyModule_ProvideFactory();

        private InstanceHolder() {
        }
    }
}
