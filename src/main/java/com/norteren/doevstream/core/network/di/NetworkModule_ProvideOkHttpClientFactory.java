/*
 * Builds the shared OkHttpClient from a logging-interceptor provider. Unlike the input-free
 * factories, create() makes a new factory each time, holding the provider it was given.
 */
package com.norteren.doevstream.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * Kept unresolved until get(), so the interceptor is fetched only when a client is actually
   * built.
   */
  private final Provider<HttpLoggingInterceptor> loggingProvider;

  private NetworkModule_ProvideOkHttpClientFactory(Provider<HttpLoggingInterceptor> loggingProvider) {
    this.loggingProvider = loggingProvider;
  }

  @Override
  public OkHttpClient get() {
    // Asks the provider on every call, so each get() yields a fresh client with 15 s connect and
    // 20 s read timeouts.
    return provideOkHttpClient(loggingProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(Provider<HttpLoggingInterceptor> loggingProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(loggingProvider);
  }

  public static OkHttpClient provideOkHttpClient(HttpLoggingInterceptor logging) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(logging));
  }
}
