/*
 * Exposes the Supabase client from the shared INSTANCE of SupabaseModule. Both get() and the
 * static provideSupabaseClient() call the module method and reject a null result.
 */
package com.norteren.doevstream.core.supabase;

import dagger.internal.Preconditions;
import dagger.internal.Provider;
import io.github.jan.supabase.SupabaseClient;

public final class SupabaseModule_ProvideSupabaseClientFactory implements Provider {
  @Override
  public SupabaseClient get() {
    return provideSupabaseClient();
  }

  public static SupabaseModule_ProvideSupabaseClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SupabaseClient provideSupabaseClient() {
    SupabaseClient client = SupabaseModule.INSTANCE.provideSupabaseClient();
    // Throws NullPointerException if the module method returns null, so callers never receive a
    // null client.
    Preconditions.checkNotNullFromProvides(client);
    return client;
  }

  public static final class InstanceHolder {
    static final SupabaseModule_ProvideSupabaseClientFactory INSTANCE = new SupabaseModule_ProvideSupabaseClientFactory();

    private InstanceHolder() {
    }
  }
}
