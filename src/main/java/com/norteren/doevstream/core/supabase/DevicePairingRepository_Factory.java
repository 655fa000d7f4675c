/*
 * Produces DevicePairingRepository instances whose only dependency is the Supabase client.
 * create() captures the client provider, and get() resolves it on every call.
 */
package com.norteren.doevstream.core.supabase;

import dagger.internal.Provider;
import io.github.jan.supabase.SupabaseClient;

public final class DevicePairingRepository_Factory implements Provider {
  private final Provider supabaseProvider;

  private DevicePairingRepository_Factory(Provider supabaseProvider) {
    this.supabaseProvider = supabaseProvider;
  }

  @Override
  public DevicePairingRepository get() {
    // Each get() constructs a separate repository. Whether those repositories share one client is
    // decided by the supplied provider.
    return newInstance((SupabaseClient) supabaseProvider.get());
  }

  public static DevicePairingRepository_Factory create(Provider supabaseProvider) {
    return new DevicePairingRepository_Factory(supabaseProvider);
  }

  public static DevicePairingRepository newInstance(SupabaseClient supabase) {
    return new DevicePairingRepository(supabase);
  }
}
