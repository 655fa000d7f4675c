/*
 * Holds two nested modules: BindsModule declares TvDetailViewModel as a ViewModel binding, and
 * KeyModule's provide returns a constant flag.
 */
package com.norteren.doevstream.tv.ui;

import androidx.lifecycle.ViewModel;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class TvDetailViewModel_HiltModules {
  private TvDetailViewModel_HiltModules() {
  }

  public static abstract class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(TvDetailViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      // Constant true, with no inputs or state.
      return true;
    }
  }
}
