/*
 * Groups two nested holders, none of which can be instantiated. BindsModule declares
 * EmailCodeViewModel as a ViewModel binding, and KeyModule.provide always returns true.
 */
package com.norteren.doevstream.feature.settings;

import androidx.lifecycle.ViewModel;

public final class EmailCodeViewModel_HiltModules {
  private EmailCodeViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(EmailCodeViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
