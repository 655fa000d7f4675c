/*
 * Exposes ApiKeysModule's YouTube key as a Factory<String>. create() always returns the one holder
 * instance, and get() delegates to the static provideYoutubeApiKey().
 */
package com.norteren.doevstream.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiKeysModule_ProvideYoutubeApiKeyFactory implements Factory<String> {

  @Override
  public String get() {
    return provideYoutubeApiKey();
  }

  public static ApiKeysModule_ProvideYoutubeApiKeyFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * The module's value passes checkNotNullFromProvides because it is non-null, so this call does
   * not throw.
   */
  public static String provideYoutubeApiKey() {
    return Preconditions.checkNotNullFromProvides(ApiKeysModule.INSTANCE.provideYoutubeApiKey());
  }

  private static final class InstanceHolder {
    static final ApiKeysModule_ProvideYoutubeApiKeyFactory INSTANCE = new ApiKeysModule_ProvideYoutubeApiKeyFactory();

    private InstanceHolder() {
    }
  }
}
