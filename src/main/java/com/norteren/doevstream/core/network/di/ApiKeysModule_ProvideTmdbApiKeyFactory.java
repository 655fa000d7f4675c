/*
 * Hands the TMDB key from ApiKeysModule to the injector as a Factory<String>: get() and the static
 * provideTmdbApiKey() read the same value, and create() returns one shared instance.
 */
package com.norteren.doevstream.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiKeysModule_ProvideTmdbApiKeyFactory implements Factory<String> {

  @Override
  public String get() {
    return provideTmdbApiKey();
  }

  public static ApiKeysModule_ProvideTmdbApiKeyFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provideTmdbApiKey() {
    return Preconditions.checkNotNullFromProvides(ApiKeysModule.INSTANCE.provideTmdbApiKey());
  }

  /**
   * The JVM initializes this holder on the first create() call, so the single instance is built
   * lazily and only once.
   */
  private static final class InstanceHolder {
    static final ApiKeysModule_ProvideTmdbApiKeyFactory INSTANCE = new ApiKeysModule_ProvideTmdbApiKeyFactory();

    private InstanceHolder() {
    }
  }
}
