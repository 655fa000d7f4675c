/*
 * Derives the Stremio client from a base-client provider. create() wraps the given provider in a
 * new factory, and get() passes the resolved client to provideStremioOkHttpClient.
 */
package com.norteren.doevstream.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideStremioOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<OkHttpClient> baseProvider;

  private NetworkModule_ProvideStremioOkHttpClientFactory(Provider<OkHttpClient> baseProvider) {
    this.baseProvider = baseProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideStremioOkHttpClient(baseProvider.get());
  }

  public static NetworkModule_ProvideStremioOkHttpClientFactory create(Provider<OkHttpClient> baseProvider) {
    return new NetworkModule_ProvideStremioOkHttpClientFactory(baseProvider);
  }

  /**
   * The result comes from base.newBuilder(), so it shares the base client's interceptors and
   * connection pool. It raises the read timeout from 20 to 30 seconds and adds the stream log
   * interceptor.
   */
  public static OkHttpClient provideStremioOkHttpClient(OkHttpClient base) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideStremioOkHttpClient(base));
  }
}
