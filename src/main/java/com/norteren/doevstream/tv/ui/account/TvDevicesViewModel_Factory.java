/*
 * Builds TvDevicesViewModel objects on demand from four injected providers. create only stores the
 * providers. Each get call then asks every provider for a value at that moment and hands the four
 * values, in constructor order, to newInstance, which calls the constructor. Because values are
 * pulled per get call, none of the dependencies is resolved when the factory itself is made.
 */
package com.norteren.doevstream.tv.ui.account;

import android.content.Context;

import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.supabase.AuthRepository;
import com.norteren.doevstream.core.supabase.DeviceRepository;

import dagger.internal.Provider;

public final class TvDevicesViewModel_Factory implements Provider<TvDevicesViewModel> {
  private final Provider<Context> appContextProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  private final Provider<AuthRepository> authRepoProvider;

  /**
   * Private, so instances come only through create, which passes the four providers through
   * unchanged.
   */
  private TvDevicesViewModel_Factory(Provider<Context> appContextProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<AuthRepository> authRepoProvider) {
    this.appContextProvider = appContextProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.authRepoProvider = authRepoProvider;
  }

  @Override
  public TvDevicesViewModel get() {
    // The four provider calls run left to right in this order, and each call builds a new view
    // model. Each parameter has a distinct type, so a swapped argument would not compile.
    return newInstance(appContextProvider.get(), deviceRepositoryProvider.get(), appPreferencesProvider.get(), authRepoProvider.get());
  }

  public static TvDevicesViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<AuthRepository> authRepoProvider) {
    return new TvDevicesViewModel_Factory(appContextProvider, deviceRepositoryProvider, appPreferencesProvider, authRepoProvider);
  }

  public static TvDevicesViewModel newInstance(Context appContext,
      DeviceRepository deviceRepository, AppPreferences appPreferences, AuthRepository authRepo) {
    return new TvDevicesViewModel(appContext, deviceRepository, appPreferences, authRepo);
  }
}
