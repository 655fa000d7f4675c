/*
 * Builds a TraktSyncMarks from a single Context provider: create() wraps the provider, and each
 * get() reads it and constructs a new instance.
 */
package com.norteren.doevstream.feature.home;

import android.content.Context;

import dagger.internal.Provider;

public final class TraktSyncMarks_Factory implements dagger.internal.Provider {
  private final Provider contextProvider;

  private TraktSyncMarks_Factory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TraktSyncMarks get() {
    // Throws ClassCastException if the provider yields something other than a Context.
    return newInstance((Context) contextProvider.get());
  }

  public static TraktSyncMarks_Factory create(Provider contextProvider) {
    return new TraktSyncMarks_Factory(contextProvider);
  }

  public static TraktSyncMarks newInstance(Context context) {
    return new TraktSyncMarks(context);
  }
}
