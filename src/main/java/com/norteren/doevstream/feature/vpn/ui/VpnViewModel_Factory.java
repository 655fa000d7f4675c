package com.norteren.doevstream.feature.vpn.ui;

import android.content.Context;

import com.norteren.doevstream.feature.iptv.sync.IptvSyncRepository;
import com.norteren.doevstream.feature.vpn.VpnController;
import com.norteren.doevstream.feature.vpn.VpnStore;

import unnamed.ValueProvider;

/**
 * Hands out a new VpnViewModel on every get(), asking each of the four providers again at that
 * moment.
 */
public final class VpnViewModel_Factory implements ValueProvider {
  private final ValueProvider contextProvider;

  private final ValueProvider storeProvider;

  private final ValueProvider controllerProvider;

  private final ValueProvider syncProvider;

  private VpnViewModel_Factory(ValueProvider contextProvider,
      ValueProvider storeProvider, ValueProvider controllerProvider,
      ValueProvider syncProvider) {
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
    this.controllerProvider = controllerProvider;
    this.syncProvider = syncProvider;
  }

  @Override
  public VpnViewModel get() {
    // Casts throw ClassCastException if a provider yields another type; the order must match the
    // VpnViewModel constructor.
    return newInstance((Context) contextProvider.get(), (VpnStore) storeProvider.get(),
        (VpnController) controllerProvider.get(), (IptvSyncRepository) syncProvider.get());
  }

  public static VpnViewModel_Factory create(ValueProvider contextProvider,
      ValueProvider storeProvider, ValueProvider controllerProvider,
      ValueProvider syncProvider) {
    return new VpnViewModel_Factory(contextProvider, storeProvider, controllerProvider, syncProvider);
  }

  public static VpnViewModel newInstance(Context context, VpnStore store, VpnController controller,
      IptvSyncRepository sync) {
    return new VpnViewModel(context, store, controller, sync);
  }
}
