/*
 * Assembles UserSettingsSyncRepository objects from four providers: the Supabase client,
 * AuthRepository, SyncQueueRepository and AppPreferences. create() captures them in a new factory.
 * Each get() resolves all four, casts the raw Provider results, and passes them in that order to
 * newInstance(), which calls the repository constructor.
 */
package com.norteren.doevstream.core.supabase;

import com.norteren.doevstream.core.database.datastore.AppPreferences;

import dagger.internal.Provider;
import io.github.jan.supabase.SupabaseClient;

public final class UserSettingsSyncRepository_Factory implements Provider {
  private final Provider supabaseProvider;

  private final Provider authRepoProvider;

  private final Provider syncQueueProvider;

  /**
   * Provides the AppPreferences instance, which is passed last to the constructor.
   */
  private final Provider prefsProvider;

  private UserSettingsSyncRepository_Factory(Provider supabaseProvider,
      Provider authRepoProvider,
      Provider syncQueueProvider, Provider prefsProvider) {
    this.supabaseProvider = supabaseProvider;
    this.authRepoProvider = authRepoProvider;
    this.syncQueueProvider = syncQueueProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public UserSettingsSyncRepository get() {
    // Every call builds a new repository. A provider bound to the wrong type throws
    // ClassCastException at its cast.
    return newInstance((SupabaseClient) supabaseProvider.get(), (AuthRepository) authRepoProvider.get(),
        (SyncQueueRepository) syncQueueProvider.get(), (AppPreferences) prefsProvider.get());
  }

  public static UserSettingsSyncRepository_Factory create(
      Provider supabaseProvider, Provider authRepoProvider,
      Provider syncQueueProvider, Provider prefsProvider) {
    return new UserSettingsSyncRepository_Factory(supabaseProvider, authRepoProvider, syncQueueProvider, prefsProvider);
  }

  public static UserSettingsSyncRepository newInstance(SupabaseClient supabase,
      AuthRepository authRepo, SyncQueueRepository syncQueue, AppPreferences prefs) {
    return new UserSettingsSyncRepository(supabase, authRepo, syncQueue, prefs);
  }
}
