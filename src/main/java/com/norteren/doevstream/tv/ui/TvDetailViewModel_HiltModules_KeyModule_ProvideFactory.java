/*
 * Exposes KeyModule.provide as a Provider<Boolean>: create returns one shared factory from
 * InstanceHolder, and get boxes the constant true that provide returns.
 */
package com.norteren.doevstream.tv.ui;

import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class TvDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<Boolean> {
  @Override
  public Boolean get() {
    // Each call re-reads the constant rather than caching it; the result is always true.
    return provide();
  }

  public static TvDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TvDetailViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    static final TvDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TvDetailViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
