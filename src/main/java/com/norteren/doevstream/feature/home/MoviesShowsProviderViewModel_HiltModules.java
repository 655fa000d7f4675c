/*
 * Module holders for MoviesShowsProviderViewModel: the abstract BindsModule returns it typed as
 * ViewModel; KeyModule has no instances and its provide returns true.
 */
package com.norteren.doevstream.feature.home;

import androidx.lifecycle.ViewModel;

public final class MoviesShowsProviderViewModel_HiltModules {
  private MoviesShowsProviderViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(MoviesShowsProviderViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
