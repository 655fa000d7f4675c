/*
 * Builds a new WelcomeViewModel from a provider of AppPreferences and a provider of Context. get()
 * resolves both on each call and passes them to newInstance, while create only wraps the two
 * providers.
 */
package com.norteren.doevstream.feature.settings;

import android.content.Context;

import com.norteren.doevstream.core.database.datastore.AppPreferences;

import dagger.internal.Provider;

public final class WelcomeViewModel_Factory implements Provider {
  private final Provider prefsProvider;

  private final Provider contextProvider;

  private WelcomeViewModel_Factory(Provider prefsProvider,
      Provider contextProvider) {
    this.prefsProvider = prefsProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public WelcomeViewModel get() {
    // Preferences are resolved before the Context. A provider returning the wrong type throws
    // ClassCastException here.
    return newInstance((AppPreferences) prefsProvider.get(), (Context) contextProvider.get());
  }

  public static WelcomeViewModel_Factory create(Provider prefsProvider,
      Provider contextProvider) {
    return new WelcomeViewModel_Factory(prefsProvider, contextProvider);
  }

  public static WelcomeViewModel newInstance(AppPreferences prefs, Context context) {
    return new WelcomeViewModel(prefs, context);
  }
}
