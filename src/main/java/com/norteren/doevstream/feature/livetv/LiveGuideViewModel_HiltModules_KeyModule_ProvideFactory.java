/*
 * Wraps KeyModule.provide as a provider. get boxes the constant true that provide returns. create
 * always returns the single shared instance in InstanceHolder, which the JVM initialises when that
 * holder class is first used, without explicit locking.
 */
package com.norteren.doevstream.feature.livetv;

import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LiveGuideViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LiveGuideViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LiveGuideViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    static final LiveGuideViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LiveGuideViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
