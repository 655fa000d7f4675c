/*
 * Binds InstallAddonViewModel as a ViewModel through the abstract binds method and offers a key
 * module whose provide always returns true; private constructors block instantiation.
 */
package com.norteren.doevstream.feature.addons;

import androidx.lifecycle.ViewModel;

public final class InstallAddonViewModel_HiltModules {
  private InstallAddonViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(InstallAddonViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
