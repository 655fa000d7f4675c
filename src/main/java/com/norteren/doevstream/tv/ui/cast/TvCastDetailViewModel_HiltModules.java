/*
 * Groups two nested holders for TvCastDetailViewModel: BindsModule's abstract binds method types
 * it as an androidx ViewModel, and KeyModule.provide always returns true.
 */
package com.norteren.doevstream.tv.ui.cast;

import androidx.lifecycle.ViewModel;

public final class TvCastDetailViewModel_HiltModules {
  private TvCastDetailViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(TvCastDetailViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
