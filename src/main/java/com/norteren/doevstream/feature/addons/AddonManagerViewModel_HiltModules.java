/*
 * Binds AddonManagerViewModel as a ViewModel through the abstract binds method and offers a key
 * module whose provide always returns true; private constructors block instantiation.
 */
package com.norteren.doevstream.feature.addons;

import androidx.lifecycle.ViewModel;

public final class AddonManagerViewModel_HiltModules {
  private AddonManagerViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(AddonManagerViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
