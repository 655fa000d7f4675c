package com.norteren.doevstream.tv.ui.auth;

import androidx.lifecycle.ViewModel;

public final class AuthViewModel_HiltModules {
  private AuthViewModel_HiltModules() {}

  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * Abstract binding only: it exposes the view model under the ViewModel type.
     */
    public abstract ViewModel binds(AuthViewModel vm);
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
