/*
 * Groups two nested holders for MyStuffAddonsViewModel: BindsModule's abstract binds method types
 * it as an androidx ViewModel, and KeyModule.provide always returns true.
 */
package com.norteren.doevstream.tv.ui.home;

import androidx.lifecycle.ViewModel;

public final class MyStuffAddonsViewModel_HiltModules {
  private MyStuffAddonsViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(MyStuffAddonsViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
