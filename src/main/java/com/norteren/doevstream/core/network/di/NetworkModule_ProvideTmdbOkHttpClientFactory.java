/*
 * Builds the TMDB client from a logging provider and a key provider. create() makes a new factory
 * around the providers, and get() resolves them only when a client is wanted.
 */
package com.norteren.doevstream.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvideTmdbOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<HttpLoggingInterceptor> loggingProvider;
  /**
   * This string goes to tmdbKeyInterceptor. A blank key leaves requests unchanged, and a non-blank
   * one is appended as api_key unless the URL already has that parameter.
   */
  private final Provider<String> apiKeyProvider;

  private NetworkModule_ProvideTmdbOkHttpClientFactory(Provider<HttpLoggingInterceptor> loggingProvider, Provider<String> apiKeyProvider) {
    this.loggingProvider = loggingProvider;
    this.apiKeyProvider = apiKeyProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideTmdbOkHttpClient(loggingProvider.get(), apiKeyProvider.get());
  }

  public static NetworkModule_ProvideTmdbOkHttpClientFactory create(Provider<HttpLoggingInterceptor> loggingProvider, Provider<String> apiKeyProvider) {
    return new NetworkModule_ProvideTmdbOkHttpClientFactory(loggingProvider, apiKeyProvider);
  }

  /**
   * The key interceptor is added before logging, so the logged request line already carries the
   * appended api_key, redacted by SafeLog.
   */
  public static OkHttpClient provideTmdbOkHttpClient(HttpLoggingInterceptor logging, String apiKey) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTmdbOkHttpClient(logging, apiKey));
  }
}
