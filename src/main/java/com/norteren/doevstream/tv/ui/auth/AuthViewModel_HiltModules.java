package com.norteren.doevstream.tv.ui.auth;

import unnamed.ViewModelBase;

public final class AuthViewModel_HiltModules {
  private AuthViewModel_HiltModules() {}

  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * Abstract binding only: it exposes the view model under the ViewModelBase type.
     */
    public abstract ViewModelBase binds(AuthViewModel vm);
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
