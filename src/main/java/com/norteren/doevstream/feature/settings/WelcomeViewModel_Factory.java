package com.norteren.doevstream.feature.settings;

import android.content.Context;

import com.norteren.doevstream.core.database.datastore.AppPreferences;

import unnamed.c06;

public final class WelcomeViewModel_Factory implements c06 {
  private final c06 prefsProvider;

  private final c06 contextProvider;

  private WelcomeViewModel_Factory(c06 prefsProvider,
      c06 contextProvider) {
    this.prefsProvider = prefsProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public WelcomeViewModel get() {
    // Prefs and context are resolved on every call, so each get() yields a new WelcomeViewModel. A
    // provider of the wrong type fails here with ClassCastException.
    return newInstance((AppPreferences) prefsProvider.get(), (Context) contextProvider.get());
  }

  public static WelcomeViewModel_Factory create(c06 prefsProvider,
      c06 contextProvider) {
    return new WelcomeViewModel_Factory(prefsProvider, contextProvider);
  }

  public static WelcomeViewModel newInstance(AppPreferences prefs, Context context) {
    return new WelcomeViewModel(prefs, context);
  }
}
