/*
 * Supplies TrailerFailureRepository instances that depend only on the Supabase client. get()
 * resolves the stored client provider and constructs a new repository through newInstance().
 */
package com.norteren.doevstream.core.supabase;

import dagger.internal.Provider;
import io.github.jan.supabase.SupabaseClient;

public final class TrailerFailureRepository_Factory implements Provider {
  private final Provider supabaseProvider;

  private TrailerFailureRepository_Factory(Provider supabaseProvider) {
    this.supabaseProvider = supabaseProvider;
  }

  @Override
  public TrailerFailureRepository get() {
    // The raw provider result is cast here, which throws ClassCastException if the binding is not
    // a SupabaseClient.
    return newInstance((SupabaseClient) supabaseProvider.get());
  }

  public static TrailerFailureRepository_Factory create(
      Provider supabaseProvider) {
    return new TrailerFailureRepository_Factory(supabaseProvider);
  }

  public static TrailerFailureRepository newInstance(SupabaseClient supabase) {
    return new TrailerFailureRepository(supabase);
  }
}
