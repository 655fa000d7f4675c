package com.norteren.doevstream.feature.settings;

import unnamed.pc8;

public final class WelcomeViewModel_HiltModules {
  private WelcomeViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract pc8 binds(WelcomeViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always true. The key carries nothing beyond its presence.
     */
    public static boolean provide() {
      return true;
    }
  }
}
