package com.norteren.doevstream.tv.ui.auth;

import unnamed.ViewModelBase;

public final class TvPairingViewModel_HiltModules {
  private TvPairingViewModel_HiltModules() {}

  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * Abstract binding only: it exposes the view model under the ViewModelBase type.
     */
    public abstract ViewModelBase binds(TvPairingViewModel vm);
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
