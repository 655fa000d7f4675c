/*
 * Constructs ShowsViewModel for Dagger from five providers: application context, series
 * repository, app preferences, watch profile repository and content rating repository. create()
 * captures the providers once, and each get() reads every provider in field order and passes the
 * results to newInstance(), which calls the constructor directly. Because newInstance() is static,
 * a caller that already holds the dependencies can build the view model without any providers.
 */
package com.norteren.doevstream.feature.home;

import android.content.Context;

import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.network.ContentRatingRepository;
import com.norteren.doevstream.core.supabase.WatchProfileRepository;

import dagger.internal.Provider;

public final class ShowsViewModel_Factory implements dagger.internal.Provider {
  private final Provider appContextProvider;

  private final Provider seriesRepositoryProvider;

  private final Provider appPreferencesProvider;

  private final Provider watchProfileRepositoryProvider;

  private final Provider contentRatingRepositoryProvider;

  /**
   * Private, so create() is the only way to get a factory, and the constructor stores the provider
   * references without reading them.
   */
  private ShowsViewModel_Factory(Provider appContextProvider,
      Provider seriesRepositoryProvider,
      Provider appPreferencesProvider,
      Provider watchProfileRepositoryProvider,
      Provider contentRatingRepositoryProvider) {
    this.appContextProvider = appContextProvider;
    this.seriesRepositoryProvider = seriesRepositoryProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.watchProfileRepositoryProvider = watchProfileRepositoryProvider;
    this.contentRatingRepositoryProvider = contentRatingRepositoryProvider;
  }

  @Override
  public ShowsViewModel get() {
    // Each get() reads every provider anew, so two calls give two view models whose dependencies
    // are shared or not depending on how each provider is scoped. A provider of the wrong type
    // throws ClassCastException.
    return newInstance((Context) appContextProvider.get(), (SeriesRepository) seriesRepositoryProvider.get(), (AppPreferences) appPreferencesProvider.get(), (WatchProfileRepository) watchProfileRepositoryProvider.get(), (ContentRatingRepository) contentRatingRepositoryProvider.get());
  }

  public static ShowsViewModel_Factory create(Provider appContextProvider,
      Provider seriesRepositoryProvider,
      Provider appPreferencesProvider,
      Provider watchProfileRepositoryProvider,
      Provider contentRatingRepositoryProvider) {
    return new ShowsViewModel_Factory(appContextProvider, seriesRepositoryProvider, appPreferencesProvider, watchProfileRepositoryProvider, contentRatingRepositoryProvider);
  }

  public static ShowsViewModel newInstance(Context appContext, SeriesRepository seriesRepository,
      AppPreferences appPreferences, WatchProfileRepository watchProfileRepository,
      ContentRatingRepository contentRatingRepository) {
    return new ShowsViewModel(appContext, seriesRepository, appPreferences, watchProfileRepository, contentRatingRepository);
  }
}
