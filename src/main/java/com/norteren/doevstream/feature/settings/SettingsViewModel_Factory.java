/*
 * Holds twelve providers and builds a new SettingsViewModel on each get(). get() resolves each
 * provider once and casts the result, then passes them to newInstance in a fixed order. All fields
 * are typed as plain Provider, so the compiler does not check that the right provider sits in the
 * right slot. create and the constructor rely only on argument position.
 */
package com.norteren.doevstream.feature.settings;

import android.content.Context;

import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository;
import com.norteren.doevstream.core.supabase.AuthRepository;
import com.norteren.doevstream.core.supabase.DeviceRepository;
import com.norteren.doevstream.core.supabase.SettingsSyncCoordinator;
import com.norteren.doevstream.core.supabase.TraktWatchedRepository;
import com.norteren.doevstream.core.supabase.UserSettingsSyncRepository;
import com.norteren.doevstream.core.supabase.WatchProfileRepository;
import com.norteren.doevstream.core.supabase.WatchProgressSyncRepository;

import dagger.internal.Provider;

public final class SettingsViewModel_Factory implements Provider {
  /**
   * One of two Context providers. This one feeds the first constructor argument, while
   * contextProvider feeds the ninth, so swapping them changes which Context the view model gets
   * without any compile error.
   */
  private final Provider appContextProvider;

  private final Provider prefsProvider;

  private final Provider traktRepositoryProvider;

  private final Provider traktWatchedRepositoryProvider;

  private final Provider settingsSyncRepoProvider;

  private final Provider authRepoProvider;

  private final Provider coordinatorProvider;

  private final Provider deviceRepositoryProvider;

  private final Provider contextProvider;

  private final Provider watchProfileRepositoryProvider;

  private final Provider watchHistoryRepositoryProvider;

  private final Provider watchProgressSyncRepositoryProvider;

  /**
   * The parameter order must match newInstance exactly. For example, the fifth provider must yield
   * a UserSettingsSyncRepository, or get() fails with ClassCastException.
   */
  private SettingsViewModel_Factory(Provider appContextProvider,
      Provider prefsProvider,
      Provider traktRepositoryProvider,
      Provider traktWatchedRepositoryProvider,
      Provider settingsSyncRepoProvider,
      Provider authRepoProvider,
      Provider coordinatorProvider,
      Provider deviceRepositoryProvider, Provider contextProvider,
      Provider watchProfileRepositoryProvider,
      Provider watchHistoryRepositoryProvider,
      Provider watchProgressSyncRepositoryProvider) {
    this.appContextProvider = appContextProvider;
    this.prefsProvider = prefsProvider;
    this.traktRepositoryProvider = traktRepositoryProvider;
    this.traktWatchedRepositoryProvider = traktWatchedRepositoryProvider;
    this.settingsSyncRepoProvider = settingsSyncRepoProvider;
    this.authRepoProvider = authRepoProvider;
    this.coordinatorProvider = coordinatorProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.contextProvider = contextProvider;
    this.watchProfileRepositoryProvider = watchProfileRepositoryProvider;
    this.watchHistoryRepositoryProvider = watchHistoryRepositoryProvider;
    this.watchProgressSyncRepositoryProvider = watchProgressSyncRepositoryProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Calls every provider on each invocation, so the view model gets whatever each provider
    // returns at that moment. A provider that yields the wrong type throws ClassCastException
    // here, and the remaining providers are not called.
    return newInstance((Context) appContextProvider.get(), (AppPreferences) prefsProvider.get(), (TraktRepository) traktRepositoryProvider.get(), (TraktWatchedRepository) traktWatchedRepositoryProvider.get(), (UserSettingsSyncRepository) settingsSyncRepoProvider.get(), (AuthRepository) authRepoProvider.get(), (SettingsSyncCoordinator) coordinatorProvider.get(), (DeviceRepository) deviceRepositoryProvider.get(), (Context) contextProvider.get(), (WatchProfileRepository) watchProfileRepositoryProvider.get(), (WatchHistoryRepository) watchHistoryRepositoryProvider.get(), (WatchProgressSyncRepository) watchProgressSyncRepositoryProvider.get());
  }

  /**
   * Takes the same twelve providers in the same order as the constructor. Two of them supply
   * Context, and a swapped pair still compiles.
   */
  public static SettingsViewModel_Factory create(Provider appContextProvider,
      Provider prefsProvider, Provider traktRepositoryProvider,
      Provider traktWatchedRepositoryProvider,
      Provider settingsSyncRepoProvider,
      Provider authRepoProvider,
      Provider coordinatorProvider,
      Provider deviceRepositoryProvider, Provider contextProvider,
      Provider watchProfileRepositoryProvider,
      Provider watchHistoryRepositoryProvider,
      Provider watchProgressSyncRepositoryProvider) {
    return new SettingsViewModel_Factory(appContextProvider, prefsProvider, traktRepositoryProvider, traktWatchedRepositoryProvider, settingsSyncRepoProvider, authRepoProvider, coordinatorProvider, deviceRepositoryProvider, contextProvider, watchProfileRepositoryProvider, watchHistoryRepositoryProvider, watchProgressSyncRepositoryProvider);
  }

  /**
   * Builds the view model from already-resolved dependencies without going through any provider,
   * so callers who hold the objects can skip the casts.
   */
  public static SettingsViewModel newInstance(Context appContext, AppPreferences prefs,
      TraktRepository traktRepository, TraktWatchedRepository traktWatchedRepository,
      UserSettingsSyncRepository settingsSyncRepo, AuthRepository authRepo,
      SettingsSyncCoordinator coordinator, DeviceRepository deviceRepository, Context context,
      WatchProfileRepository watchProfileRepository, WatchHistoryRepository watchHistoryRepository,
      WatchProgressSyncRepository watchProgressSyncRepository) {
    // Arguments go through positionally. appContext is first and context is ninth, matching the
    // SettingsViewModel constructor order.
    return new SettingsViewModel(appContext, prefs, traktRepository, traktWatchedRepository, settingsSyncRepo, authRepo, coordinator, deviceRepository, context, watchProfileRepository, watchHistoryRepository, watchProgressSyncRepository);
  }
}
