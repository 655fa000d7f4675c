/*
 * Exposes the key module's provide result, always true, as a Boolean provider. create returns one
 * shared instance from InstanceHolder, which is built when that holder class is first initialized.
 */
package com.norteren.doevstream.tv.ui.account;

import dagger.internal.Provider;

public final class TvDevicesViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TvDevicesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TvDevicesViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    /**
     * Holder class initialization gives a single, lazily created instance without explicit
     * locking.
     */
    static final TvDevicesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TvDevicesViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {}
  }
}
