/*
 * Builds a TraktRepository from seven providers: the service, preferences, auth interceptor,
 * link-sync repository, auth repository, client id and client secret. get() resolves each provider
 * once and casts it, then calls newInstance. All fields are plain Provider, so a provider in the
 * wrong slot compiles and fails only at runtime, if at all.
 */
package com.norteren.doevstream.feature.settings;

import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.network.api.TraktService;
import com.norteren.doevstream.core.network.interceptor.TraktAuthInterceptor;
import com.norteren.doevstream.core.supabase.AuthRepository;
import com.norteren.doevstream.core.supabase.TraktLinkSyncRepository;

import dagger.internal.Provider;

public final class TraktRepository_Factory implements Provider {
  private final Provider serviceProvider;

  private final Provider prefsProvider;

  private final Provider authInterceptorProvider;

  private final Provider traktSyncRepoProvider;

  private final Provider authRepoProvider;

  /**
   * Both this and clientSecretProvider yield String. If they are swapped in create, the casts
   * still succeed and the repository silently receives the id and secret reversed.
   */
  private final Provider clientIdProvider;

  private final Provider clientSecretProvider;

  private TraktRepository_Factory(Provider serviceProvider,
      Provider prefsProvider,
      Provider authInterceptorProvider,
      Provider traktSyncRepoProvider,
      Provider authRepoProvider, Provider clientIdProvider,
      Provider clientSecretProvider) {
    this.serviceProvider = serviceProvider;
    this.prefsProvider = prefsProvider;
    this.authInterceptorProvider = authInterceptorProvider;
    this.traktSyncRepoProvider = traktSyncRepoProvider;
    this.authRepoProvider = authRepoProvider;
    this.clientIdProvider = clientIdProvider;
    this.clientSecretProvider = clientSecretProvider;
  }

  @Override
  public TraktRepository get() {
    // Builds a new repository on each call and calls every provider in field order. A mismatched
    // provider type throws ClassCastException at its cast, and the providers after it are not
    // called.
    return newInstance((TraktService) serviceProvider.get(), (AppPreferences) prefsProvider.get(), (TraktAuthInterceptor) authInterceptorProvider.get(), (TraktLinkSyncRepository) traktSyncRepoProvider.get(), (AuthRepository) authRepoProvider.get(), (String) clientIdProvider.get(), (String) clientSecretProvider.get());
  }

  /**
   * The argument order must follow the constructor. The sixth and seventh arguments must be the
   * client id and client secret providers, in that order.
   */
  public static TraktRepository_Factory create(Provider serviceProvider,
      Provider prefsProvider,
      Provider authInterceptorProvider,
      Provider traktSyncRepoProvider,
      Provider authRepoProvider, Provider clientIdProvider,
      Provider clientSecretProvider) {
    return new TraktRepository_Factory(serviceProvider, prefsProvider, authInterceptorProvider, traktSyncRepoProvider, authRepoProvider, clientIdProvider, clientSecretProvider);
  }

  /**
   * Builds the repository directly from resolved values without providers, passing clientId before
   * clientSecret to the TraktRepository constructor.
   */
  public static TraktRepository newInstance(TraktService service, AppPreferences prefs,
      TraktAuthInterceptor authInterceptor, TraktLinkSyncRepository traktSyncRepo,
      AuthRepository authRepo, String clientId, String clientSecret) {
    return new TraktRepository(service, prefs, authInterceptor, traktSyncRepo, authRepo, clientId, clientSecret);
  }
}
