/*
 * Assembles DeviceRegistrar objects from an AuthRepository, a DeviceRepository and AppPreferences;
 * it does not take the Supabase client directly. create() keeps a provider for each dependency.
 * get() resolves all three in constructor order, casts the raw Provider results, and constructs
 * the registrar through newInstance().
 */
package com.norteren.doevstream.core.supabase;

import com.norteren.doevstream.core.database.datastore.AppPreferences;

import dagger.internal.Provider;

public final class DeviceRegistrar_Factory implements Provider {
  private final Provider authRepoProvider;

  private final Provider deviceRepositoryProvider;

  private final Provider appPreferencesProvider;

  private DeviceRegistrar_Factory(Provider authRepoProvider,
      Provider deviceRepositoryProvider,
      Provider appPreferencesProvider) {
    this.authRepoProvider = authRepoProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.appPreferencesProvider = appPreferencesProvider;
  }

  @Override
  public DeviceRegistrar get() {
    // Each call asks the providers again, so every get() builds a new registrar. A binding of the
    // wrong type throws ClassCastException.
    return newInstance((AuthRepository) authRepoProvider.get(), (DeviceRepository) deviceRepositoryProvider.get(),
        (AppPreferences) appPreferencesProvider.get());
  }

  public static DeviceRegistrar_Factory create(Provider authRepoProvider,
      Provider deviceRepositoryProvider,
      Provider appPreferencesProvider) {
    return new DeviceRegistrar_Factory(authRepoProvider, deviceRepositoryProvider, appPreferencesProvider);
  }

  public static DeviceRegistrar newInstance(AuthRepository authRepo,
      DeviceRepository deviceRepo, AppPreferences prefs) {
    return new DeviceRegistrar(authRepo, deviceRepo, prefs);
  }
}
