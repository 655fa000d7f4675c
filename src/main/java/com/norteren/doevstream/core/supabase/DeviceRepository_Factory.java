/*
 * Supplies DeviceRepository instances built from the Supabase client, AuthRepository and
 * SyncQueueRepository. The factory only stores the three providers. Each get() resolves them and
 * hands them to newInstance(), which calls the repository constructor.
 */
package com.norteren.doevstream.core.supabase;

import dagger.internal.Provider;
import io.github.jan.supabase.SupabaseClient;

public final class DeviceRepository_Factory implements Provider {
  private final Provider supabaseProvider;

  private final Provider authRepoProvider;

  private final Provider syncQueueProvider;

  /**
   * Private, so instances can come only from create().
   */
  private DeviceRepository_Factory(Provider supabaseProvider,
      Provider authRepoProvider, Provider syncQueueProvider) {
    this.supabaseProvider = supabaseProvider;
    this.authRepoProvider = authRepoProvider;
    this.syncQueueProvider = syncQueueProvider;
  }

  @Override
  public DeviceRepository get() {
    // The provider fields are raw, so values are cast from Object. The cast order matches the
    // parameters of newInstance.
    return newInstance((SupabaseClient) supabaseProvider.get(), (AuthRepository) authRepoProvider.get(),
        (SyncQueueRepository) syncQueueProvider.get());
  }

  public static DeviceRepository_Factory create(Provider supabaseProvider,
      Provider authRepoProvider, Provider syncQueueProvider) {
    return new DeviceRepository_Factory(supabaseProvider, authRepoProvider, syncQueueProvider);
  }

  public static DeviceRepository newInstance(SupabaseClient supabase, AuthRepository authRepo,
      SyncQueueRepository syncQueue) {
    return new DeviceRepository(supabase, authRepo, syncQueue);
  }
}
