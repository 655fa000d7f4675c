/*
 * Supplies the KeyModule boolean through a provider. create returns one shared instance held in
 * InstanceHolder, which is built when that holder class is first initialized. get boxes the result
 * of provide, which delegates to ExternalPlayerViewModel_HiltModules.KeyModule and so always
 * yields true.
 */
package com.norteren.doevstream.tv;

import dagger.internal.Provider;

public final class ExternalPlayerViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ExternalPlayerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ExternalPlayerViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    static final ExternalPlayerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ExternalPlayerViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
