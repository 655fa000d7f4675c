package com.norteren.doevstream.tv.ui.auth;

import com.norteren.doevstream.core.network.api.TmdbService;
import com.norteren.doevstream.tv.ui.profile.ActiveProfileLanguage;

import unnamed.InstanceProvider;

/**
 * Builds a TvAuthBackdropViewModel from a TmdbService and an ActiveProfileLanguage. Each get()
 * fetches both from their providers again.
 */
public final class TvAuthBackdropViewModel_Factory implements InstanceProvider<TvAuthBackdropViewModel> {
  private final InstanceProvider<TmdbService> tmdbServiceProvider;

  private final InstanceProvider<ActiveProfileLanguage> activeProfileLanguageProvider;

  private TvAuthBackdropViewModel_Factory(InstanceProvider<TmdbService> tmdbServiceProvider,
      InstanceProvider<ActiveProfileLanguage> activeProfileLanguageProvider) {
    this.tmdbServiceProvider = tmdbServiceProvider;
    this.activeProfileLanguageProvider = activeProfileLanguageProvider;
  }

  @Override
  public TvAuthBackdropViewModel get() {
    // Argument order must match the view model's constructor: service first, then language.
    return newInstance(tmdbServiceProvider.get(), activeProfileLanguageProvider.get());
  }

  public static TvAuthBackdropViewModel_Factory create(InstanceProvider<TmdbService> tmdbServiceProvider,
      InstanceProvider<ActiveProfileLanguage> activeProfileLanguageProvider) {
    return new TvAuthBackdropViewModel_Factory(tmdbServiceProvider, activeProfileLanguageProvider);
  }

  /**
   * Builds the view model directly when both dependencies are already at hand, with no providers
   * involved.
   */
  public static TvAuthBackdropViewModel newInstance(TmdbService tmdbService,
      ActiveProfileLanguage activeProfileLanguage) {
    return new TvAuthBackdropViewModel(tmdbService, activeProfileLanguage);
  }
}
