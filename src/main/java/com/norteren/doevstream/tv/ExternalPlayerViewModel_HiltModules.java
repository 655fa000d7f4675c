/*
 * Holds two modules for ExternalPlayerViewModel: KeyModule's provide always returns true, and
 * BindsModule declares binds, which maps an ExternalPlayerViewModel to the ViewModel type.
 */
package com.norteren.doevstream.tv;

import androidx.lifecycle.ViewModel;

public final class ExternalPlayerViewModel_HiltModules {
  private ExternalPlayerViewModel_HiltModules() {
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(ExternalPlayerViewModel vm);
  }
}
