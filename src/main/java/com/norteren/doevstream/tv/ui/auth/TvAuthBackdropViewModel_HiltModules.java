package com.norteren.doevstream.tv.ui.auth;

import unnamed.ViewModelBase;

public final class TvAuthBackdropViewModel_HiltModules {
  private TvAuthBackdropViewModel_HiltModules() {}

  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * Abstract binding only: it exposes the view model under the ViewModelBase type.
     */
    public abstract ViewModelBase binds(TvAuthBackdropViewModel vm);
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
