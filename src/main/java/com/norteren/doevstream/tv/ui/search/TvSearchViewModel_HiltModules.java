package com.norteren.doevstream.tv.ui.search;

import androidx.lifecycle.ViewModel;

public final class TvSearchViewModel_HiltModules {
  private TvSearchViewModel_HiltModules() {}

  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * Abstract binding only: it exposes the view model under the ViewModel type.
     */
    public abstract ViewModel binds(TvSearchViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {}

    /**
     * Always returns true, so the entry's presence is the only information it carries.
     */
    public static boolean provide() {

      return true;
    }
  }
}
