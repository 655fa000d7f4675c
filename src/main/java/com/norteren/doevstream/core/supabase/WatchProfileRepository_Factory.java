/*
 * Creates WatchProfileRepository objects from providers of the Supabase client, AuthRepository and
 * SyncQueueRepository. Each get() resolves the three providers, casts the results, and constructs
 * a new repository through newInstance().
 */
package com.norteren.doevstream.core.supabase;

import dagger.internal.Provider;
import io.github.jan.supabase.SupabaseClient;

public final class WatchProfileRepository_Factory implements Provider {
  private final Provider supabaseProvider;

  private final Provider authRepoProvider;

  private final Provider syncQueueProvider;

  /**
   * Private, so instances come only through create(), which takes the providers in constructor
   * order.
   */
  private WatchProfileRepository_Factory(Provider supabaseProvider,
      Provider authRepoProvider, Provider syncQueueProvider) {
    this.supabaseProvider = supabaseProvider;
    this.authRepoProvider = authRepoProvider;
    this.syncQueueProvider = syncQueueProvider;
  }

  @Override
  public WatchProfileRepository get() {
    // The values are cast from raw Provider results, so a mismatched binding throws
    // ClassCastException here.
    return newInstance((SupabaseClient) supabaseProvider.get(), (AuthRepository) authRepoProvider.get(),
        (SyncQueueRepository) syncQueueProvider.get());
  }

  public static WatchProfileRepository_Factory create(Provider supabaseProvider,
      Provider authRepoProvider, Provider syncQueueProvider) {
    return new WatchProfileRepository_Factory(supabaseProvider, authRepoProvider, syncQueueProvider);
  }

  public static WatchProfileRepository newInstance(SupabaseClient supabase, AuthRepository authRepo,
      SyncQueueRepository syncQueue) {
    return new WatchProfileRepository(supabase, authRepo, syncQueue);
  }
}
