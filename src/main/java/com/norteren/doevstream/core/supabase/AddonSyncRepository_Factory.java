/*
 * Turns three providers into AddonSyncRepository instances. The factory keeps providers for the
 * Supabase client, AuthRepository and SyncQueueRepository, and each get() resolves all three again
 * before it calls the constructor.
 */
package com.norteren.doevstream.core.supabase;

import dagger.internal.Provider;
import io.github.jan.supabase.SupabaseClient;

public final class AddonSyncRepository_Factory implements Provider {
  private final Provider supabaseProvider;

  private final Provider authRepoProvider;

  private final Provider syncQueueProvider;

  private AddonSyncRepository_Factory(Provider supabaseProvider,
      Provider authRepoProvider, Provider syncQueueProvider) {
    this.supabaseProvider = supabaseProvider;
    this.authRepoProvider = authRepoProvider;
    this.syncQueueProvider = syncQueueProvider;
  }

  @Override
  public AddonSyncRepository get() {
    // Raw Provider fields return Object, so each value is cast here. A mismatched binding throws
    // ClassCastException at run time instead of failing at compile time.
    return newInstance((SupabaseClient) supabaseProvider.get(), (AuthRepository) authRepoProvider.get(),
        (SyncQueueRepository) syncQueueProvider.get());
  }

  public static AddonSyncRepository_Factory create(Provider supabaseProvider,
      Provider authRepoProvider, Provider syncQueueProvider) {
    return new AddonSyncRepository_Factory(supabaseProvider, authRepoProvider, syncQueueProvider);
  }

  public static AddonSyncRepository newInstance(SupabaseClient supabase, AuthRepository authRepo,
      SyncQueueRepository syncQueue) {
    return new AddonSyncRepository(supabase, authRepo, syncQueue);
  }
}
