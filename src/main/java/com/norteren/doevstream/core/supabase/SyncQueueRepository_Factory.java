/*
 * Builds SyncQueueRepository objects from a PendingSyncOpDao, the Supabase client and
 * AuthRepository. The factory keeps a provider for each. Each get() resolves all three, casts
 * them, and constructs a new repository through newInstance(), with the DAO passed first.
 */
package com.norteren.doevstream.core.supabase;

import com.norteren.doevstream.core.database.dao.PendingSyncOpDao;

import dagger.internal.Provider;
import io.github.jan.supabase.SupabaseClient;

public final class SyncQueueRepository_Factory implements Provider {
  private final Provider daoProvider;

  private final Provider supabaseProvider;

  private final Provider authRepoProvider;

  private SyncQueueRepository_Factory(Provider daoProvider,
      Provider supabaseProvider, Provider authRepoProvider) {
    this.daoProvider = daoProvider;
    this.supabaseProvider = supabaseProvider;
    this.authRepoProvider = authRepoProvider;
  }

  @Override
  public SyncQueueRepository get() {
    // The parameter order differs from most repositories in this package: the DAO comes first,
    // then the client, then AuthRepository. Providers passed to create() in the wrong order would
    // fail at these casts.
    return newInstance((PendingSyncOpDao) daoProvider.get(), (SupabaseClient) supabaseProvider.get(),
        (AuthRepository) authRepoProvider.get());
  }

  public static SyncQueueRepository_Factory create(Provider daoProvider,
      Provider supabaseProvider, Provider authRepoProvider) {
    return new SyncQueueRepository_Factory(daoProvider, supabaseProvider, authRepoProvider);
  }

  public static SyncQueueRepository newInstance(PendingSyncOpDao dao, SupabaseClient supabase,
      AuthRepository authRepo) {
    return new SyncQueueRepository(dao, supabase, authRepo);
  }
}
