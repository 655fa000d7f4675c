/*
 * Builds LiveTabViewModel from two providers. create stores them, and each get fetches the
 * preferences and the profile repository, casts them and passes them to newInstance, which calls
 * the constructor. Callers can also use newInstance directly.
 */
package com.norteren.doevstream.feature.livetv;

import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.supabase.WatchProfileRepository;

import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class LiveTabViewModel_Factory implements Provider {
  // get casts what these providers return, so a provider bound to the wrong type fails only when
  // get runs.
  private final Provider prefsProvider;

  private final Provider profilesProvider;

  private LiveTabViewModel_Factory(Provider prefsProvider,
      Provider profilesProvider) {
    this.prefsProvider = prefsProvider;
    this.profilesProvider = profilesProvider;
  }

  @Override
  public LiveTabViewModel get() {
    // Both providers are queried on every call, so each get returns a new view model.
    return newInstance((AppPreferences) prefsProvider.get(), (WatchProfileRepository) profilesProvider.get());
  }

  public static LiveTabViewModel_Factory create(Provider prefsProvider,
      Provider profilesProvider) {
    return new LiveTabViewModel_Factory(prefsProvider, profilesProvider);
  }

  public static LiveTabViewModel newInstance(AppPreferences prefs,
      WatchProfileRepository profiles) {
    return new LiveTabViewModel(prefs, profiles);
  }
}
