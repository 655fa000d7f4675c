package com.norteren.doevstream.feature.player;

import unnamed.pc8;

public final class PlayerViewModel_HiltModules {
  private PlayerViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This has no body; the declaration alone ties PlayerViewModel to pc8.
     */
    public abstract pc8 binds(PlayerViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
