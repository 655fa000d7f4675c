/*
 * Binds TrailerViewModel as a ViewModel through the abstract binds method and offers a key module
 * whose provide always returns true; private constructors block instantiation.
 */
package com.norteren.doevstream.feature.detail;

import androidx.lifecycle.ViewModel;

public final class TrailerViewModel_HiltModules {
  private TrailerViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(TrailerViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
