/*
 * Builds TraktWatchedRepository instances from a single Supabase client provider. Each get()
 * resolves the client and calls the constructor through newInstance().
 */
package com.norteren.doevstream.core.supabase;

import dagger.internal.Provider;
import io.github.jan.supabase.SupabaseClient;

public final class TraktWatchedRepository_Factory implements Provider {
  private final Provider supabaseProvider;

  private TraktWatchedRepository_Factory(Provider supabaseProvider) {
    this.supabaseProvider = supabaseProvider;
  }

  @Override
  public TraktWatchedRepository get() {
    return newInstance((SupabaseClient) supabaseProvider.get());
  }

  /**
   * Returns a new factory on every call, unlike the holder-backed factories that take no
   * providers.
   */
  public static TraktWatchedRepository_Factory create(Provider supabaseProvider) {
    return new TraktWatchedRepository_Factory(supabaseProvider);
  }

  public static TraktWatchedRepository newInstance(SupabaseClient supabase) {
    return new TraktWatchedRepository(supabase);
  }
}
