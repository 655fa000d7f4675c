/*
 * Creates PlayRequestRepository objects from two providers, one for the Supabase client and one
 * for AuthRepository. Unlike several factories in this package, it takes no SyncQueueRepository.
 * Each get() resolves both providers and constructs a new repository through newInstance().
 */
package com.norteren.doevstream.core.supabase;

import dagger.internal.Provider;
import io.github.jan.supabase.SupabaseClient;

public final class PlayRequestRepository_Factory implements Provider {
  private final Provider supabaseProvider;

  private final Provider authRepoProvider;

  private PlayRequestRepository_Factory(Provider supabaseProvider,
      Provider authRepoProvider) {
    this.supabaseProvider = supabaseProvider;
    this.authRepoProvider = authRepoProvider;
  }

  @Override
  public PlayRequestRepository get() {
    // The client comes first, then AuthRepository, matching the constructor.
    return newInstance((SupabaseClient) supabaseProvider.get(), (AuthRepository) authRepoProvider.get());
  }

  public static PlayRequestRepository_Factory create(Provider supabaseProvider,
      Provider authRepoProvider) {
    return new PlayRequestRepository_Factory(supabaseProvider, authRepoProvider);
  }

  public static PlayRequestRepository newInstance(SupabaseClient supabase, AuthRepository authRepo) {
    return new PlayRequestRepository(supabase, authRepo);
  }
}
