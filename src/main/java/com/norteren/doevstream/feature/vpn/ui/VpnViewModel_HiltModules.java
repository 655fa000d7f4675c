/*
 * Holds two modules for VpnViewModel: KeyModule's provide always returns true, and BindsModule
 * declares binds, which maps a VpnViewModel to the ViewModel type.
 */
package com.norteren.doevstream.feature.vpn.ui;

import androidx.lifecycle.ViewModel;

public final class VpnViewModel_HiltModules {
  private VpnViewModel_HiltModules() {
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(VpnViewModel vm);
  }
}
