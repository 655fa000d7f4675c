/*
 * Creates TvAuthBackdropViewModel objects from a TmdbService provider and an ActiveProfileLanguage
 * provider. create stores both providers. Each get call reads one value from each, TmdbService
 * first, and passes them to newInstance, which calls the constructor with the same order.
 */
package com.norteren.doevstream.tv.ui.auth;

import com.norteren.doevstream.core.network.api.TmdbService;
import com.norteren.doevstream.tv.ui.profile.ActiveProfileLanguage;

import dagger.internal.Provider;

public final class TvAuthBackdropViewModel_Factory implements Provider<TvAuthBackdropViewModel> {
  /**
   * Stored as a provider, so each get call receives whatever instance the provider returns at that
   * call.
   */
  private final Provider<TmdbService> tmdbServiceProvider;

  private final Provider<ActiveProfileLanguage> activeProfileLanguageProvider;

  private TvAuthBackdropViewModel_Factory(Provider<TmdbService> tmdbServiceProvider,
      Provider<ActiveProfileLanguage> activeProfileLanguageProvider) {
    this.tmdbServiceProvider = tmdbServiceProvider;
    this.activeProfileLanguageProvider = activeProfileLanguageProvider;
  }

  @Override
  public TvAuthBackdropViewModel get() {
    // Each call builds a new view model.
    return newInstance(tmdbServiceProvider.get(), activeProfileLanguageProvider.get());
  }

  public static TvAuthBackdropViewModel_Factory create(Provider<TmdbService> tmdbServiceProvider,
      Provider<ActiveProfileLanguage> activeProfileLanguageProvider) {
    return new TvAuthBackdropViewModel_Factory(tmdbServiceProvider, activeProfileLanguageProvider);
  }

  public static TvAuthBackdropViewModel newInstance(TmdbService tmdbService,
      ActiveProfileLanguage activeProfileLanguage) {
    return new TvAuthBackdropViewModel(tmdbService, activeProfileLanguage);
  }
}
