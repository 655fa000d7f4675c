/*
 * Holds two Hilt module shapes for IptvSyncViewModel: KeyModule reports true for its key, and
 * BindsModule exposes the view model as a ViewModel.
 */
package com.norteren.doevstream.feature.iptv.sync;

import androidx.lifecycle.ViewModel;

public final class IptvSyncViewModel_HiltModules {
  private IptvSyncViewModel_HiltModules() {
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

    public abstract ViewModel binds(IptvSyncViewModel vm);
  }
}
