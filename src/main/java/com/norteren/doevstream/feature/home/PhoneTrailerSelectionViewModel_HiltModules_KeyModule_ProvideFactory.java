/*
 * Supplies KeyModule's constant true as a Boolean provider, and create() always returns the one
 * shared instance held in InstanceHolder, which the JVM builds on first access.
 */
package com.norteren.doevstream.feature.home;

public final class PhoneTrailerSelectionViewModel_HiltModules_KeyModule_ProvideFactory implements dagger.internal.Provider {
  @Override
  public Boolean get() {
    // Autoboxes the primitive result, so get() never returns null.
    return provide();
  }

  public static PhoneTrailerSelectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PhoneTrailerSelectionViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    static final PhoneTrailerSelectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PhoneTrailerSelectionViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
