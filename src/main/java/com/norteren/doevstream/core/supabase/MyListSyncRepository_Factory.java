/*
 * Builds MyListSyncRepository objects on demand. The factory stores providers for the Supabase
 * client, AuthRepository and SyncQueueRepository. Each get() fetches one value from each provider,
 * casts it, and constructs a new repository through newInstance().
 */
package com.norteren.doevstream.core.supabase;

import dagger.internal.Provider;
import io.github.jan.supabase.SupabaseClient;

public final class MyListSyncRepository_Factory implements Provider {
  private final Provider supabaseProvider;

  private final Provider authRepoProvider;

  private final Provider syncQueueProvider;

  private MyListSyncRepository_Factory(Provider supabaseProvider,
      Provider authRepoProvider, Provider syncQueueProvider) {
    this.supabaseProvider = supabaseProvider;
    this.authRepoProvider = authRepoProvider;
    this.syncQueueProvider = syncQueueProvider;
  }

  @Override
  public MyListSyncRepository get() {
    // A provider bound to the wrong type shows up here as ClassCastException, because the raw
    // Provider fields give no compile-time check.
    return newInstance((SupabaseClient) supabaseProvider.get(), (AuthRepository) authRepoProvider.get(),
        (SyncQueueRepository) syncQueueProvider.get());
  }

  public static MyListSyncRepository_Factory create(Provider supabaseProvider,
      Provider authRepoProvider, Provider syncQueueProvider) {
    return new MyListSyncRepository_Factory(supabaseProvider, authRepoProvider, syncQueueProvider);
  }

  /**
   * Can be called directly when the dependencies are already at hand, without going through the
   * providers.
   */
  public static MyListSyncRepository newInstance(SupabaseClient supabase, AuthRepository authRepo,
      SyncQueueRepository syncQueue) {
    return new MyListSyncRepository(supabase, authRepo, syncQueue);
  }
}
