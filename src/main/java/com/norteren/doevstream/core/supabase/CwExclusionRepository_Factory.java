/*
 * Wraps one Supabase client provider. Each get() resolves the client and builds a new
 * CwExclusionRepository from it through newInstance().
 */
package com.norteren.doevstream.core.supabase;

import dagger.internal.Provider;
import io.github.jan.supabase.SupabaseClient;

public final class CwExclusionRepository_Factory implements Provider {
  private final Provider supabaseProvider;

  private CwExclusionRepository_Factory(Provider supabaseProvider) {
    this.supabaseProvider = supabaseProvider;
  }

  @Override
  public CwExclusionRepository get() {
    // A provider that returns something other than a SupabaseClient fails at this cast.
    return newInstance((SupabaseClient) supabaseProvider.get());
  }

  public static CwExclusionRepository_Factory create(Provider supabaseProvider) {
    return new CwExclusionRepository_Factory(supabaseProvider);
  }

  public static CwExclusionRepository newInstance(SupabaseClient supabase) {
    return new CwExclusionRepository(supabase);
  }
}
