/*
 * Builds the Stremio add-on Retrofit service from a client provider and a Gson provider. get()
 * resolves the client first, then Gson, and passes both to NetworkModule.provideStremioService.
 */
package com.norteren.doevstream.core.network.di;

import com.google.gson.Gson;
import com.norteren.doevstream.core.network.api.StremioAddonService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideStremioServiceFactory implements Factory<StremioAddonService> {
  /**
   * Whichever OkHttpClient binding the injector wires in becomes the service's client, so its read
   * timeout and logging apply to every add-on call.
   */
  private final Provider<OkHttpClient> clientProvider;
  private final Provider<Gson> gsonProvider;

  private NetworkModule_ProvideStremioServiceFactory(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public StremioAddonService get() {
    return provideStremioService(clientProvider.get(), gsonProvider.get());
  }

  public static NetworkModule_ProvideStremioServiceFactory create(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    return new NetworkModule_ProvideStremioServiceFactory(clientProvider, gsonProvider);
  }

  /**
   * Every request supplies a full add-on URL, so the fixed base set inside NetworkModule is never
   * actually used to resolve a path.
   */
  public static StremioAddonService provideStremioService(OkHttpClient client, Gson gson) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideStremioService(client, gson));
  }
}
