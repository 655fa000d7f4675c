/*
 * Populates the six dependency fields of a TvApp instance for Dagger. A factory made by create
 * keeps one Provider per dependency. injectMembers asks each provider for a value and hands it to
 * the matching static inject method, which assigns the field directly. The static inject methods
 * can also be called one at a time with a ready value, bypassing the providers.
 */
package com.norteren.doevstream.tv;

import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.network.NetworkConnectivityMonitor;
import com.norteren.doevstream.core.supabase.DeviceRegistrar;
import com.norteren.doevstream.core.supabase.SyncQueueRepository;
import com.norteren.doevstream.feature.settings.TraktRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;
import io.github.jan.supabase.SupabaseClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class TvApp_MembersInjector implements MembersInjector<TvApp> {
  // Providers are held, not values: nothing is resolved until injectMembers runs, and each run
  // calls get again on every provider.
  private final Provider<SupabaseClient> supabaseProvider;

  private final Provider<SyncQueueRepository> syncQueueProvider;

  private final Provider<DeviceRegistrar> deviceRegistrarProvider;

  private final Provider<NetworkConnectivityMonitor> networkMonitorProvider;

  private final Provider<TraktRepository> traktRepositoryProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  // Private, so instances come only through create. Arguments are stored as given with no null
  // check, so a null provider fails later with a NullPointerException inside injectMembers.
  private TvApp_MembersInjector(Provider<SupabaseClient> supabaseProvider,
      Provider<SyncQueueRepository> syncQueueProvider,
      Provider<DeviceRegistrar> deviceRegistrarProvider,
      Provider<NetworkConnectivityMonitor> networkMonitorProvider,
      Provider<TraktRepository> traktRepositoryProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    this.supabaseProvider = supabaseProvider;
    this.syncQueueProvider = syncQueueProvider;
    this.deviceRegistrarProvider = deviceRegistrarProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.traktRepositoryProvider = traktRepositoryProvider;
    this.appPreferencesProvider = appPreferencesProvider;
  }

  @Override
  public void injectMembers(TvApp instance) {
    // Fields are filled in a fixed order, the Supabase client first and app preferences last. If a
    // provider's get throws, the fields after it stay unset while the earlier ones are already
    // assigned.
    injectSupabase(instance, supabaseProvider.get());
    injectSyncQueue(instance, syncQueueProvider.get());
    injectDeviceRegistrar(instance, deviceRegistrarProvider.get());
    injectNetworkMonitor(instance, networkMonitorProvider.get());
    injectTraktRepository(instance, traktRepositoryProvider.get());
    injectAppPreferences(instance, appPreferencesProvider.get());
  }

  public static MembersInjector<TvApp> create(Provider<SupabaseClient> supabaseProvider,
      Provider<SyncQueueRepository> syncQueueProvider,
      Provider<DeviceRegistrar> deviceRegistrarProvider,
      Provider<NetworkConnectivityMonitor> networkMonitorProvider,
      Provider<TraktRepository> traktRepositoryProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    return new TvApp_MembersInjector(supabaseProvider, syncQueueProvider, deviceRegistrarProvider, networkMonitorProvider, traktRepositoryProvider, appPreferencesProvider);
  }

  // Each inject method writes straight to a TvApp field, so those fields must stay visible to this
  // package; making one private breaks this class.
  public static void injectSupabase(TvApp instance, SupabaseClient supabase) {
    instance.supabase = supabase;
  }

  public static void injectSyncQueue(TvApp instance, SyncQueueRepository syncQueue) {
    instance.syncQueue = syncQueue;
  }

  public static void injectDeviceRegistrar(TvApp instance, DeviceRegistrar deviceRegistrar) {
    instance.deviceRegistrar = deviceRegistrar;
  }

  public static void injectNetworkMonitor(TvApp instance, NetworkConnectivityMonitor networkMonitor) {
    instance.networkMonitor = networkMonitor;
  }

  public static void injectTraktRepository(TvApp instance, TraktRepository traktRepository) {
    instance.traktRepository = traktRepository;
  }

  public static void injectAppPreferences(TvApp instance, AppPreferences appPreferences) {
    instance.appPreferences = appPreferences;
  }
}
