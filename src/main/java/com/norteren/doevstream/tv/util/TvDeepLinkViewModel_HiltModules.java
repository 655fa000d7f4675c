/*
 * Pairs an abstract binding that exposes TvDeepLinkViewModel as a ViewModel with a provider that
 * returns true; neither class can be instantiated.
 */
package com.norteren.doevstream.tv.util;

import androidx.lifecycle.ViewModel;

public final class TvDeepLinkViewModel_HiltModules {
  private TvDeepLinkViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(TvDeepLinkViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
