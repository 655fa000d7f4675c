/*
 * Builds PhoneTrailerSelectionViewModel instances for Dagger from three providers: the trailer
 * extractor, the TMDB service and app preferences. create() stores the providers, and each get()
 * pulls one value from every provider and passes them to newInstance(), which calls the
 * constructor. Whether those values are shared or new on each call depends on how the supplied
 * providers are scoped.
 */
package com.norteren.doevstream.feature.home;

import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.network.api.TmdbService;
import com.norteren.doevstream.core.trailer.TrailerExtractor;

import dagger.internal.Provider;

public final class PhoneTrailerSelectionViewModel_Factory implements dagger.internal.Provider {
  private final Provider trailerExtractorProvider;

  private final Provider tmdbServiceProvider;

  private final Provider appPreferencesProvider;

  /**
   * Private, so instances come only from create().
   */
  private PhoneTrailerSelectionViewModel_Factory(Provider trailerExtractorProvider,
      Provider tmdbServiceProvider, Provider appPreferencesProvider) {
    this.trailerExtractorProvider = trailerExtractorProvider;
    this.tmdbServiceProvider = tmdbServiceProvider;
    this.appPreferencesProvider = appPreferencesProvider;
  }

  @Override
  public PhoneTrailerSelectionViewModel get() {
    // The casts follow the constructor's parameter order, and a provider holding another type
    // fails here with ClassCastException.
    return newInstance((TrailerExtractor) trailerExtractorProvider.get(), (TmdbService) tmdbServiceProvider.get(), (AppPreferences) appPreferencesProvider.get());
  }

  public static PhoneTrailerSelectionViewModel_Factory create(
      Provider trailerExtractorProvider,
      Provider tmdbServiceProvider, Provider appPreferencesProvider) {
    return new PhoneTrailerSelectionViewModel_Factory(trailerExtractorProvider, tmdbServiceProvider, appPreferencesProvider);
  }

  public static PhoneTrailerSelectionViewModel newInstance(TrailerExtractor trailerExtractor,
      TmdbService tmdbService, AppPreferences appPreferences) {
    return new PhoneTrailerSelectionViewModel(trailerExtractor, tmdbService, appPreferences);
  }
}
