/*
 * Pairs two Dagger modules for KidsLockViewModel: BindsModule exposes it as a ViewModel, and
 * KeyModule's provide always returns true as its key entry.
 */
package com.norteren.doevstream.tv.ui.profile;

import androidx.lifecycle.ViewModel;

public final class KidsLockViewModel_HiltModules {
    private KidsLockViewModel_HiltModules() {
    }

    public static abstract class BindsModule {
        private BindsModule() {
        }

        public abstract ViewModel binds(KidsLockViewModel vm);
    }

    public static final class KeyModule {
        private KeyModule() {
        }

        public static boolean provide() {
            return true;
        }
    }
}
