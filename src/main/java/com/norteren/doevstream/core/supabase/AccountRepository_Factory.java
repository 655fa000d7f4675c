/*
 * Builds AccountRepository objects from three injected providers. create() stores the providers
 * for the Supabase client, AuthRepository and SyncQueueRepository. Each get() takes one value from
 * every provider, casts it to the type the constructor needs, and constructs a new repository
 * through newInstance().
 */
package com.norteren.doevstream.core.supabase;

import dagger.internal.Provider;
import io.github.jan.supabase.SupabaseClient;

public final class AccountRepository_Factory implements Provider {
  private final Provider supabaseProvider;

  private final Provider authRepoProvider;

  private final Provider syncQueueProvider;

  private AccountRepository_Factory(Provider supabaseProvider,
      Provider authRepoProvider, Provider syncQueueProvider) {
    this.supabaseProvider = supabaseProvider;
    this.authRepoProvider = authRepoProvider;
    this.syncQueueProvider = syncQueueProvider;
  }

  @Override
  public AccountRepository get() {
    // The argument order must match the constructor. Because the fields use the raw Provider type,
    // a provider that yields the wrong type fails here with ClassCastException.
    return newInstance((SupabaseClient) supabaseProvider.get(), (AuthRepository) authRepoProvider.get(),
        (SyncQueueRepository) syncQueueProvider.get());
  }

  public static AccountRepository_Factory create(Provider supabaseProvider,
      Provider authRepoProvider, Provider syncQueueProvider) {
    return new AccountRepository_Factory(supabaseProvider, authRepoProvider, syncQueueProvider);
  }

  public static AccountRepository newInstance(SupabaseClient supabase, AuthRepository authRepo,
      SyncQueueRepository syncQueue) {
    return new AccountRepository(supabase, authRepo, syncQueue);
  }
}
