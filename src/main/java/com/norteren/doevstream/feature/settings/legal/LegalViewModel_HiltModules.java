/*
 * Holds two Hilt modules for LegalViewModel: BindsModule declares an abstract mapping from it to
 * ViewModel, and KeyModule.provide returns true unconditionally.
 */
package com.norteren.doevstream.feature.settings.legal;

import androidx.lifecycle.ViewModel;

public final class LegalViewModel_HiltModules {

  private LegalViewModel_HiltModules() {
  }

  public static abstract class BindsModule {

    private BindsModule() {
    }

    public abstract ViewModel binds(LegalViewModel vm);
  }

  public static final class KeyModule {

    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
