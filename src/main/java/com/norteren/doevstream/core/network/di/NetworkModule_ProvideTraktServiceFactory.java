/*
 * Builds the Trakt Retrofit service from four providers: base client, Gson, client id and auth
 * interceptor. create() makes a new factory around them. get() resolves each provider in argument
 * order and passes the results to NetworkModule.provideTraktService. That method layers two
 * interceptors onto a newBuilder copy of the base client.
 */
package com.norteren.doevstream.core.network.di;

import com.google.gson.Gson;
import com.norteren.doevstream.core.network.api.TraktService;
import com.norteren.doevstream.core.network.interceptor.TraktAuthInterceptor;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideTraktServiceFactory implements Factory<TraktService> {
  private final Provider<OkHttpClient> clientProvider;
  private final Provider<Gson> gsonProvider;
  /**
   * This string becomes the trakt-api-key header on every Trakt request, next to Content-Type and
   * trakt-api-version 2.
   */
  private final Provider<String> clientIdProvider;
  private final Provider<TraktAuthInterceptor> authInterceptorProvider;

  private NetworkModule_ProvideTraktServiceFactory(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider, Provider<String> clientIdProvider, Provider<TraktAuthInterceptor> authInterceptorProvider) {
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
    this.clientIdProvider = clientIdProvider;
    this.authInterceptorProvider = authInterceptorProvider;
  }

  @Override
  public TraktService get() {
    // Each call builds a new Retrofit service on a client derived from the base one. The base
    // client's own interceptors, such as logging, stay in front of the two Trakt ones.
    return provideTraktService(clientProvider.get(), gsonProvider.get(), clientIdProvider.get(), authInterceptorProvider.get());
  }

  public static NetworkModule_ProvideTraktServiceFactory create(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider, Provider<String> clientIdProvider, Provider<TraktAuthInterceptor> authInterceptorProvider) {
    return new NetworkModule_ProvideTraktServiceFactory(clientProvider, gsonProvider, clientIdProvider, authInterceptorProvider);
  }

  /**
   * The header interceptor is added before the auth interceptor, so TraktAuthInterceptor sees a
   * request that already carries the version and client-id headers.
   */
  public static TraktService provideTraktService(OkHttpClient client, Gson gson, String clientId, TraktAuthInterceptor authInterceptor) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTraktService(client, gson, clientId, authInterceptor));
  }
}
