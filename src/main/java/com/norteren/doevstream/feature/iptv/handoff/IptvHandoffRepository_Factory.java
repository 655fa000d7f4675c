/*
 * Wires IptvHandoffRepository to an Android Context, a Supabase client and the app's
 * AuthRepository. get() resolves the three providers in that order and passes them to newInstance,
 * which calls the constructor directly. create() only captures the providers, so no dependency is
 * touched until get() runs.
 */
package com.norteren.doevstream.feature.iptv.handoff;

import android.content.Context;

import com.norteren.doevstream.core.supabase.AuthRepository;

import dagger.internal.Factory;
import io.github.jan.supabase.SupabaseClient;

public final class IptvHandoffRepository_Factory implements Factory {
  private final Factory contextProvider;

  private final Factory supabaseProvider;

  private final Factory authProvider;

  private IptvHandoffRepository_Factory(Factory contextProvider,
      Factory supabaseProvider, Factory authProvider) {
    this.contextProvider = contextProvider;
    this.supabaseProvider = supabaseProvider;
    this.authProvider = authProvider;
  }

  @Override
  public IptvHandoffRepository get() {
    // Each cast expects its provider to yield the matching type; a mismatched binding shows up
    // here as ClassCastException.
    return newInstance((Context) contextProvider.get(), (SupabaseClient) supabaseProvider.get(),
        (AuthRepository) authProvider.get());
  }

  public static IptvHandoffRepository_Factory create(Factory contextProvider,
      Factory supabaseProvider, Factory authProvider) {
    return new IptvHandoffRepository_Factory(contextProvider, supabaseProvider, authProvider);
  }

  public static IptvHandoffRepository newInstance(Context context, SupabaseClient supabase,
      AuthRepository auth) {
    return new IptvHandoffRepository(context, supabase, auth);
  }
}
