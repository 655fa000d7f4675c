/*
 * Creates IptvSyncViewModel objects from a single IptvSyncRepository provider: get resolves the
 * repository and hands it to newInstance, which calls the constructor.
 */
package com.norteren.doevstream.feature.iptv.sync;

import dagger.internal.Provider;

public final class IptvSyncViewModel_Factory implements Provider<IptvSyncViewModel> {
  private final Provider<IptvSyncRepository> syncProvider;

  private IptvSyncViewModel_Factory(Provider<IptvSyncRepository> syncProvider) {
    this.syncProvider = syncProvider;
  }

  @Override
  public IptvSyncViewModel get() {
    // A new view model is built on every call, while whether the repository is shared depends on
    // the provider.
    return newInstance(syncProvider.get());
  }

  public static IptvSyncViewModel_Factory create(Provider<IptvSyncRepository> syncProvider) {
    return new IptvSyncViewModel_Factory(syncProvider);
  }

  public static IptvSyncViewModel newInstance(IptvSyncRepository sync) {
    return new IptvSyncViewModel(sync);
  }
}
