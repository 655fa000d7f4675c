/*
 * Holds the Hilt modules for PhoneTrailerSelectionViewModel: BindsModule exposes the view model as
 * a ViewModel, and KeyModule's provide() always returns true.
 */
package com.norteren.doevstream.feature.home;

import androidx.lifecycle.ViewModel;

public final class PhoneTrailerSelectionViewModel_HiltModules {
  private PhoneTrailerSelectionViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(PhoneTrailerSelectionViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
