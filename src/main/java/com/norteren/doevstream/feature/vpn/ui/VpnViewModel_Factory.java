/*
 * Builds VpnViewModel instances for dependency injection from four providers for the context, VPN
 * store, VPN controller and IPTV sync repository. create stores the providers, and each get call
 * reads every provider once, casts the values and passes them to newInstance, which runs the view
 * model constructor. The factory caches nothing itself, so whether dependencies are shared between
 * view models depends on the providers it is given.
 */
package com.norteren.doevstream.feature.vpn.ui;

import android.content.Context;

import com.norteren.doevstream.feature.iptv.sync.IptvSyncRepository;
import com.norteren.doevstream.feature.vpn.VpnController;
import com.norteren.doevstream.feature.vpn.VpnStore;

import dagger.internal.Provider;

public final class VpnViewModel_Factory implements Provider {
  private final Provider contextProvider;

  private final Provider storeProvider;

  private final Provider controllerProvider;

  private final Provider syncProvider;

  private VpnViewModel_Factory(Provider contextProvider,
      Provider storeProvider, Provider controllerProvider,
      Provider syncProvider) {
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
    this.controllerProvider = controllerProvider;
    this.syncProvider = syncProvider;
  }

  @Override
  public VpnViewModel get() {
    // The providers are raw, so the casts are unchecked at compile time; a provider of the wrong
    // type fails here with ClassCastException.
    return newInstance((Context) contextProvider.get(), (VpnStore) storeProvider.get(),
        (VpnController) controllerProvider.get(), (IptvSyncRepository) syncProvider.get());
  }

  public static VpnViewModel_Factory create(Provider contextProvider,
      Provider storeProvider, Provider controllerProvider,
      Provider syncProvider) {
    return new VpnViewModel_Factory(contextProvider, storeProvider, controllerProvider, syncProvider);
  }

  public static VpnViewModel newInstance(Context context, VpnStore store, VpnController controller,
      IptvSyncRepository sync) {
    return new VpnViewModel(context, store, controller, sync);
  }
}
