/*
 * Holds the two Hilt modules for LiveTabViewModel: BindsModule offers the view model as a
 * ViewModel, and KeyModule supplies the constant true.
 */
package com.norteren.doevstream.feature.livetv;

import androidx.lifecycle.ViewModel;

public final class LiveTabViewModel_HiltModules {
  private LiveTabViewModel_HiltModules() {
  }

  public static abstract class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(LiveTabViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
