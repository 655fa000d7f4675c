/*
 * Supplies WatchProgressSyncRepository objects built from the Supabase client, AuthRepository and
 * SyncQueueRepository. The factory stores one provider per dependency. Each get() resolves all
 * three, casts them, and calls the constructor through newInstance(). No repository is cached, so
 * every get() returns a new object.
 */
package com.norteren.doevstream.core.supabase;

import dagger.internal.Provider;
import io.github.jan.supabase.SupabaseClient;

public final class WatchProgressSyncRepository_Factory implements Provider {
  private final Provider supabaseProvider;

  private final Provider authRepoProvider;

  private final Provider syncQueueProvider;

  private WatchProgressSyncRepository_Factory(Provider supabaseProvider,
      Provider authRepoProvider, Provider syncQueueProvider) {
    this.supabaseProvider = supabaseProvider;
    this.authRepoProvider = authRepoProvider;
    this.syncQueueProvider = syncQueueProvider;
  }

  @Override
  public WatchProgressSyncRepository get() {
    // The order must match newInstance: the client, then AuthRepository, then the sync queue.
    // Because the provider fields are raw, a wrong binding fails at this cast.
    return newInstance((SupabaseClient) supabaseProvider.get(), (AuthRepository) authRepoProvider.get(),
        (SyncQueueRepository) syncQueueProvider.get());
  }

  public static WatchProgressSyncRepository_Factory create(
      Provider supabaseProvider, Provider authRepoProvider,
      Provider syncQueueProvider) {
    return new WatchProgressSyncRepository_Factory(supabaseProvider, authRepoProvider, syncQueueProvider);
  }

  public static WatchProgressSyncRepository newInstance(SupabaseClient supabase,
      AuthRepository authRepo, SyncQueueRepository syncQueue) {
    return new WatchProgressSyncRepository(supabase, authRepo, syncQueue);
  }
}
