/*
 * Exposes the key value for SeeAllViewModel, always true, as a singleton Boolean provider, and
 * create() hands back the shared InstanceHolder instance rather than a new one.
 */
package com.norteren.doevstream.feature.home;

public final class SeeAllViewModel_HiltModules_KeyModule_ProvideFactory implements dagger.internal.Provider {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SeeAllViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SeeAllViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    /**
     * Set up when InstanceHolder is first loaded, and class-loading rules make that thread-safe
     * without locks.
     */
    static final SeeAllViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SeeAllViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
