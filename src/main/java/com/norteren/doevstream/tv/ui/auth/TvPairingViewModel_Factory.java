/*
 * Creates TvPairingViewModel objects from an application Context provider and a
 * DevicePairingRepository provider. create stores the two providers. Each get call reads both,
 * Context first, and passes them to newInstance, which calls the constructor.
 */
package com.norteren.doevstream.tv.ui.auth;

import android.content.Context;

import com.norteren.doevstream.core.supabase.DevicePairingRepository;

import dagger.internal.Provider;

public final class TvPairingViewModel_Factory implements Provider<TvPairingViewModel> {
  private final Provider<Context> appContextProvider;

  private final Provider<DevicePairingRepository> repoProvider;

  private TvPairingViewModel_Factory(Provider<Context> appContextProvider,
      Provider<DevicePairingRepository> repoProvider) {
    this.appContextProvider = appContextProvider;
    this.repoProvider = repoProvider;
  }

  @Override
  public TvPairingViewModel get() {
    // Values are fetched per call, so each new view model gets whatever the providers return at
    // that moment.
    return newInstance(appContextProvider.get(), repoProvider.get());
  }

  public static TvPairingViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<DevicePairingRepository> repoProvider) {
    return new TvPairingViewModel_Factory(appContextProvider, repoProvider);
  }

  public static TvPairingViewModel newInstance(Context appContext,
      DevicePairingRepository repo) {
    return new TvPairingViewModel(appContext, repo);
  }
}
