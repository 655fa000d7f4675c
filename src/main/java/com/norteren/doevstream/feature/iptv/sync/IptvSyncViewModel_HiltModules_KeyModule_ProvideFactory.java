/*
 * Serves the Boolean from IptvSyncViewModel_HiltModules.KeyModule through one shared factory
 * instance; the value returned is always true, whether through get or provide.
 */
package com.norteren.doevstream.feature.iptv.sync;

import dagger.internal.Provider;

public final class IptvSyncViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static IptvSyncViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder is loaded only on first access, so the shared instance is created lazily and
    // exactly once.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return IptvSyncViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    static final IptvSyncViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new IptvSyncViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
