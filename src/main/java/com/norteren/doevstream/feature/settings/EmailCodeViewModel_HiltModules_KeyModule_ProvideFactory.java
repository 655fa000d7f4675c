/*
 * A single shared Provider whose get() returns the constant true from
 * EmailCodeViewModel_HiltModules.KeyModule.provide, boxed as a Boolean. create hands out the one
 * instance held by InstanceHolder instead of building new ones.
 */
package com.norteren.doevstream.feature.settings;

import dagger.internal.Provider;

public final class EmailCodeViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EmailCodeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EmailCodeViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    /**
     * The JVM creates this instance the first time InstanceHolder is touched, which is the first
     * create() call.
     */
    static final EmailCodeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EmailCodeViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
