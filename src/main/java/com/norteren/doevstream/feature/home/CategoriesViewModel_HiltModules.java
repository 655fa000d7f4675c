/*
 * Holds CategoriesViewModel's two module holders: BindsModule exposes the view model typed as a
 * plain ViewModel, and KeyModule's provide always returns true.
 */
package com.norteren.doevstream.feature.home;

import androidx.lifecycle.ViewModel;

public final class CategoriesViewModel_HiltModules {
  private CategoriesViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(CategoriesViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
