/*
 * Pairs two nested holders for AdultViewModel: BindsModule's abstract binds method types it as an
 * androidx ViewModel, and KeyModule.provide always returns true.
 */
package com.norteren.doevstream.tv.ui.home;

import androidx.lifecycle.ViewModel;

public final class AdultViewModel_HiltModules {
  private AdultViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(AdultViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
