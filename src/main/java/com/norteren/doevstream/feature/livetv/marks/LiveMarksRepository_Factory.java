package com.norteren.doevstream.feature.livetv.marks;

import android.content.Context;

import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.supabase.AuthRepository;

import unnamed.c06;
import unnamed.e97;

/**
 * Builds LiveMarksRepository. All four providers are resolved on every get() and never at
 * create(), and each call constructs a new repository.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class LiveMarksRepository_Factory implements c06 {
  private final c06 contextProvider;

  private final c06 prefsProvider;

  private final c06 supabaseProvider;

  private final c06 authProvider;

  private LiveMarksRepository_Factory(c06 contextProvider,
      c06 prefsProvider, c06 supabaseProvider,
      c06 authProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
    this.supabaseProvider = supabaseProvider;
    this.authProvider = authProvider;
  }

  @Override
  public LiveMarksRepository get() {
    return newInstance((Context) contextProvider.get(), (AppPreferences) prefsProvider.get(), (e97) supabaseProvider.get(), (AuthRepository) authProvider.get());
  }

  // The order is context, prefs, supabase, auth. Since all four share one type, a swap compiles
  // and only fails at get() with ClassCastException.
  public static LiveMarksRepository_Factory create(c06 contextProvider,
      c06 prefsProvider, c06 supabaseProvider,
      c06 authProvider) {
    return new LiveMarksRepository_Factory(contextProvider, prefsProvider, supabaseProvider, authProvider);
  }

  public static LiveMarksRepository newInstance(Context context, AppPreferences prefs,
      e97 supabase, AuthRepository auth) {
    return new LiveMarksRepository(context, prefs, supabase, auth);
  }
}
