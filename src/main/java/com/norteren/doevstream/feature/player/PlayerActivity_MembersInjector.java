/*
 * Dagger members injector that fills PlayerActivity's appPreferences and watchProfiles fields.
 * create stores one provider per field. injectMembers takes a value from each provider and writes
 * it through the static inject methods, which can also be called directly with values already in
 * hand.
 */
package com.norteren.doevstream.feature.player;

import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.supabase.WatchProfileRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class PlayerActivity_MembersInjector implements MembersInjector<PlayerActivity> {
  private final Provider appPreferencesProvider;

  private final Provider watchProfilesProvider;

  private PlayerActivity_MembersInjector(Provider appPreferencesProvider,
      Provider watchProfilesProvider) {
    this.appPreferencesProvider = appPreferencesProvider;
    this.watchProfilesProvider = watchProfilesProvider;
  }

  @Override
  public void injectMembers(PlayerActivity instance) {
    // Preferences are set before watch profiles, and each value comes from a fresh get call;
    // whether it is shared between activities depends on that provider's scope.
    injectAppPreferences(instance, (AppPreferences) appPreferencesProvider.get());
    injectWatchProfiles(instance, (WatchProfileRepository) watchProfilesProvider.get());
  }

  public static MembersInjector<PlayerActivity> create(Provider appPreferencesProvider,
      Provider watchProfilesProvider) {
    return new PlayerActivity_MembersInjector(appPreferencesProvider, watchProfilesProvider);
  }

  public static void injectAppPreferences(PlayerActivity instance, AppPreferences appPreferences) {
    instance.appPreferences = appPreferences;
  }

  public static void injectWatchProfiles(PlayerActivity instance,
      WatchProfileRepository watchProfiles) {
    instance.watchProfiles = watchProfiles;
  }
}
