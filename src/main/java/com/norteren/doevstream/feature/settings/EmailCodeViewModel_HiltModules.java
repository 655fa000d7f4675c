package com.norteren.doevstream.feature.settings;

import unnamed.pc8;

public final class EmailCodeViewModel_HiltModules {
  private EmailCodeViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract pc8 binds(EmailCodeViewModel vm);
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
