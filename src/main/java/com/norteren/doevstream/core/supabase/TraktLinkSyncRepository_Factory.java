/*
 * Produces TraktLinkSyncRepository objects from providers of the Supabase client, AuthRepository
 * and SyncQueueRepository. create() stores the three providers in a new factory. Each get()
 * resolves them in that order, casts them, and constructs a repository through newInstance(), so
 * repeated calls return distinct instances.
 */
package com.norteren.doevstream.core.supabase;

import dagger.internal.Provider;
import io.github.jan.supabase.SupabaseClient;

public final class TraktLinkSyncRepository_Factory implements Provider {
  private final Provider supabaseProvider;

  private final Provider authRepoProvider;

  private final Provider syncQueueProvider;

  private TraktLinkSyncRepository_Factory(Provider supabaseProvider,
      Provider authRepoProvider, Provider syncQueueProvider) {
    this.supabaseProvider = supabaseProvider;
    this.authRepoProvider = authRepoProvider;
    this.syncQueueProvider = syncQueueProvider;
  }

  @Override
  public TraktLinkSyncRepository get() {
    // The provider fields are raw, so these casts are not checked at compile time, and a wrong
    // binding fails here.
    return newInstance((SupabaseClient) supabaseProvider.get(), (AuthRepository) authRepoProvider.get(),
        (SyncQueueRepository) syncQueueProvider.get());
  }

  public static TraktLinkSyncRepository_Factory create(Provider supabaseProvider,
      Provider authRepoProvider, Provider syncQueueProvider) {
    return new TraktLinkSyncRepository_Factory(supabaseProvider, authRepoProvider, syncQueueProvider);
  }

  public static TraktLinkSyncRepository newInstance(SupabaseClient supabase, AuthRepository authRepo,
      SyncQueueRepository syncQueue) {
    return new TraktLinkSyncRepository(supabase, authRepo, syncQueue);
  }
}
