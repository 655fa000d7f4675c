/*
 * Declares the Hilt bindings for ShowsViewModel: BindsModule exposes it as a ViewModel, and
 * KeyModule.provide() returns the constant true. Both classes have private constructors, so they
 * cannot be instantiated from outside.
 */
package com.norteren.doevstream.feature.home;

import androidx.lifecycle.ViewModel;

public final class ShowsViewModel_HiltModules {
  private ShowsViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(ShowsViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
