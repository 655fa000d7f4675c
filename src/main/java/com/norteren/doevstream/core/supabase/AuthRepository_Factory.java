/*
 * Creates AuthRepository objects from a Supabase client, a SearchHistoryDao and AppPreferences.
 * The factory holds one provider per dependency. Every get() asks each provider for a value, casts
 * it, and passes the three to newInstance(), which calls the AuthRepository constructor. Nothing
 * is cached here, so repeated get() calls yield distinct repositories.
 */
package com.norteren.doevstream.core.supabase;

import com.norteren.doevstream.core.database.dao.SearchHistoryDao;
import com.norteren.doevstream.core.database.datastore.AppPreferences;

import dagger.internal.Provider;
import io.github.jan.supabase.SupabaseClient;

public final class AuthRepository_Factory implements Provider {
  private final Provider supabaseProvider;

  private final Provider searchHistoryDaoProvider;

  private final Provider appPreferencesProvider;

  private AuthRepository_Factory(Provider supabaseProvider,
      Provider searchHistoryDaoProvider,
      Provider appPreferencesProvider) {
    this.supabaseProvider = supabaseProvider;
    this.searchHistoryDaoProvider = searchHistoryDaoProvider;
    this.appPreferencesProvider = appPreferencesProvider;
  }

  @Override
  public AuthRepository get() {
    // The cast order follows the constructor signature: the client, then the search-history DAO,
    // then the preferences.
    return newInstance((SupabaseClient) supabaseProvider.get(), (SearchHistoryDao) searchHistoryDaoProvider.get(),
        (AppPreferences) appPreferencesProvider.get());
  }

  public static AuthRepository_Factory create(Provider supabaseProvider,
      Provider searchHistoryDaoProvider,
      Provider appPreferencesProvider) {
    return new AuthRepository_Factory(supabaseProvider, searchHistoryDaoProvider, appPreferencesProvider);
  }

  public static AuthRepository newInstance(SupabaseClient supabase,
      SearchHistoryDao searchHistoryDao, AppPreferences appPreferences) {
    return new AuthRepository(supabase, searchHistoryDao, appPreferences);
  }
}
