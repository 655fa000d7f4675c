/*
 * Holds two Hilt modules for UpdateViewModel: BindsModule declares an abstract mapping from it to
 * ViewModel, and KeyModule.provide returns true unconditionally.
 */
package com.norteren.doevstream.feature.updater;

import androidx.lifecycle.ViewModel;

public final class UpdateViewModel_HiltModules {

  private UpdateViewModel_HiltModules() {
  }

  public static abstract class BindsModule {

    private BindsModule() {
    }

    public abstract ViewModel binds(UpdateViewModel vm);
  }

  public static final class KeyModule {

    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
