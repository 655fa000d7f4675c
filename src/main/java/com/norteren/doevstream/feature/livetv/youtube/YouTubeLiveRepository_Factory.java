/*
 * Dagger provider for YouTubeLiveRepository: create wraps a SupabaseClient provider, and each get
 * call takes a client from it and builds a new repository through newInstance.
 */
package com.norteren.doevstream.feature.livetv.youtube;

import dagger.internal.Provider;
import io.github.jan.supabase.SupabaseClient;

public final class YouTubeLiveRepository_Factory implements Provider {
  private final Provider supabaseProvider;

  private YouTubeLiveRepository_Factory(Provider supabaseProvider) {
    this.supabaseProvider = supabaseProvider;
  }

  @Override
  public YouTubeLiveRepository get() {
    // The cast throws ClassCastException if the wrapped provider was wired to something other than
    // a SupabaseClient.
    return newInstance((SupabaseClient) supabaseProvider.get());
  }

  public static YouTubeLiveRepository_Factory create(Provider supabaseProvider) {
    return new YouTubeLiveRepository_Factory(supabaseProvider);
  }

  public static YouTubeLiveRepository newInstance(SupabaseClient supabase) {
    return new YouTubeLiveRepository(supabase);
  }
}
