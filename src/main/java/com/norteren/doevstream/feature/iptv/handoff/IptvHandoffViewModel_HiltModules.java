/*
 * Holds the two Hilt modules for IptvHandoffViewModel: BindsModule maps the view model to the
 * ViewModel type, and KeyModule supplies its key flag.
 */
package com.norteren.doevstream.feature.iptv.handoff;

import androidx.lifecycle.ViewModel;

public final class IptvHandoffViewModel_HiltModules {
  private IptvHandoffViewModel_HiltModules() {
  }

  public static abstract class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(IptvHandoffViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
