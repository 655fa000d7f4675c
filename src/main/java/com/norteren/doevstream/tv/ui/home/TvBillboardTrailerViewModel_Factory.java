/*
 * Builds TvBillboardTrailerViewModel instances for Dagger from providers of the trailer extractor,
 * the TMDB service and app preferences. create keeps the three providers, get resolves them and
 * calls newInstance, and newInstance passes the values to the constructor in the same order.
 */
package com.norteren.doevstream.tv.ui.home;

import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.network.api.TmdbService;
import com.norteren.doevstream.tv.trailer.TrailerExtractor;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class TvBillboardTrailerViewModel_Factory implements Factory<TvBillboardTrailerViewModel> {
  private final Provider<TrailerExtractor> trailerExtractorProvider;

  private final Provider<TmdbService> tmdbServiceProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  /**
   * Private; instances come only from create, and the providers are stored as given.
   */
  private TvBillboardTrailerViewModel_Factory(Provider<TrailerExtractor> trailerExtractorProvider,
      Provider<TmdbService> tmdbServiceProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    this.trailerExtractorProvider = trailerExtractorProvider;
    this.tmdbServiceProvider = tmdbServiceProvider;
    this.appPreferencesProvider = appPreferencesProvider;
  }

  @Override
  public TvBillboardTrailerViewModel get() {
    // Arguments follow the constructor order of extractor, TMDB service and preferences, and each
    // call queries all three providers again.
    return newInstance(trailerExtractorProvider.get(), tmdbServiceProvider.get(), appPreferencesProvider.get());
  }

  public static TvBillboardTrailerViewModel_Factory create(
      Provider<TrailerExtractor> trailerExtractorProvider,
      Provider<TmdbService> tmdbServiceProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    return new TvBillboardTrailerViewModel_Factory(trailerExtractorProvider, tmdbServiceProvider, appPreferencesProvider);
  }

  /**
   * Lets callers construct the view model from values already at hand, bypassing the providers.
   */
  public static TvBillboardTrailerViewModel newInstance(TrailerExtractor trailerExtractor,
      TmdbService tmdbService, AppPreferences appPreferences) {
    return new TvBillboardTrailerViewModel(trailerExtractor, tmdbService, appPreferences);
  }
}
