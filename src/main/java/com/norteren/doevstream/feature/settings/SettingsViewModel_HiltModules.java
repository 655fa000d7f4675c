/*
 * Groups two nested holders, none of which can be instantiated. BindsModule declares
 * SettingsViewModel as a ViewModel binding, and KeyModule.provide always returns true.
 */
package com.norteren.doevstream.feature.settings;

import androidx.lifecycle.ViewModel;

public final class SettingsViewModel_HiltModules {
  private SettingsViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(SettingsViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
