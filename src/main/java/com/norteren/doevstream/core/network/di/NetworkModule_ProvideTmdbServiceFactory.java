/*
 * Builds the TMDB Retrofit service from a client provider and a Gson provider. get() resolves the
 * client first, then Gson, and hands both to NetworkModule.provideTmdbService.
 */
package com.norteren.doevstream.core.network.di;

import com.google.gson.Gson;
import com.norteren.doevstream.core.network.api.TmdbService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideTmdbServiceFactory implements Factory<TmdbService> {
  /**
   * The wired-in client should be the one carrying the api_key interceptor, because the service
   * adds no key itself.
   */
  private final Provider<OkHttpClient> clientProvider;
  private final Provider<Gson> gsonProvider;

  private NetworkModule_ProvideTmdbServiceFactory(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public TmdbService get() {
    return provideTmdbService(clientProvider.get(), gsonProvider.get());
  }

  public static NetworkModule_ProvideTmdbServiceFactory create(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    return new NetworkModule_ProvideTmdbServiceFactory(clientProvider, gsonProvider);
  }

  /**
   * Uses TmdbService.BASE_URL as the Retrofit base and the sanitizing Gson for every decoded
   * reply.
   */
  public static TmdbService provideTmdbService(OkHttpClient client, Gson gson) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTmdbService(client, gson));
  }
}
