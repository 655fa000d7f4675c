/*
 * Supplies the KeyModule flag, which is always true, through one shared factory object: create()
 * returns the holder's INSTANCE, and get() boxes the boolean that KeyModule.provide() returns.
 */
package com.norteren.doevstream.feature.iptv.handoff;

import dagger.internal.Factory;

public final class IptvHandoffViewModel_HiltModules_KeyModule_ProvideFactory implements Factory {
  @Override
  public Boolean get() {
    return provide();
  }

  public static IptvHandoffViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return IptvHandoffViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder delays creating INSTANCE until create() first touches it, relying on the
   * JVM's lazy class initialization.
   */
  public static final class InstanceHolder {
    static final IptvHandoffViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new IptvHandoffViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
