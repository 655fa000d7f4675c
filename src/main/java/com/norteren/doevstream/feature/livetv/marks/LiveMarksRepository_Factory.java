/*
 * Builds LiveMarksRepository from four providers: context, preferences, a SupabaseClient and the
 * auth repository. create stores them, and each get fetches all four, casts them and passes them
 * to newInstance, which calls the constructor without caching anything. Only position links the
 * providers to the constructor parameters, so their order must stay the same in create, in the
 * fields and in newInstance.
 */
package com.norteren.doevstream.feature.livetv.marks;

import android.content.Context;

import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.supabase.AuthRepository;

import dagger.internal.Provider;
import io.github.jan.supabase.SupabaseClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class LiveMarksRepository_Factory implements Provider {
  private final Provider contextProvider;

  private final Provider prefsProvider;

  // get casts this provider's value to the Supabase library's SupabaseClient. Any other binding
  // fails with ClassCastException when get runs, not when create runs.
  private final Provider supabaseProvider;

  private final Provider authProvider;

  private LiveMarksRepository_Factory(Provider contextProvider,
      Provider prefsProvider, Provider supabaseProvider,
      Provider authProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
    this.supabaseProvider = supabaseProvider;
    this.authProvider = authProvider;
  }

  @Override
  public LiveMarksRepository get() {
    return newInstance((Context) contextProvider.get(), (AppPreferences) prefsProvider.get(), (SupabaseClient) supabaseProvider.get(), (AuthRepository) authProvider.get());
  }

  public static LiveMarksRepository_Factory create(Provider contextProvider,
      Provider prefsProvider, Provider supabaseProvider,
      Provider authProvider) {
    return new LiveMarksRepository_Factory(contextProvider, prefsProvider, supabaseProvider, authProvider);
  }

  public static LiveMarksRepository newInstance(Context context, AppPreferences prefs,
      SupabaseClient supabase, AuthRepository auth) {
    return new LiveMarksRepository(context, prefs, supabase, auth);
  }
}
