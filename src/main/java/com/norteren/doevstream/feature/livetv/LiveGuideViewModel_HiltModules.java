package com.norteren.doevstream.feature.livetv;

import unnamed.pc8;

/**
 * Holds the two nested modules. Neither the holder nor the modules can be instantiated.
 */
public final class LiveGuideViewModel_HiltModules {
  private LiveGuideViewModel_HiltModules() {
  }

  public static abstract class BindsModule {
    private BindsModule() {
    }

    public abstract pc8 binds(LiveGuideViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
