/*
 * Constructs SeeAllViewModel for Dagger from five providers: application context, catalog
 * repository, app preferences, watch profile repository and content rating repository. create()
 * captures the providers once, and each get() reads every provider in field order and hands the
 * results to newInstance(), which calls the constructor directly. Because newInstance() is static,
 * a caller that already holds the dependencies can build the view model without any providers.
 */
package com.norteren.doevstream.feature.home;

import android.content.Context;

import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.network.ContentRatingRepository;
import com.norteren.doevstream.core.supabase.WatchProfileRepository;

import dagger.internal.Provider;

public final class SeeAllViewModel_Factory implements dagger.internal.Provider {
  private final Provider appContextProvider;

  private final Provider catalogRepositoryProvider;

  private final Provider appPreferencesProvider;

  private final Provider watchProfileRepositoryProvider;

  private final Provider contentRatingRepositoryProvider;

  /**
   * Private, so create() is the only way to get a factory, and the constructor keeps the provider
   * references without reading them.
   */
  private SeeAllViewModel_Factory(Provider appContextProvider,
      Provider catalogRepositoryProvider,
      Provider appPreferencesProvider,
      Provider watchProfileRepositoryProvider,
      Provider contentRatingRepositoryProvider) {
    this.appContextProvider = appContextProvider;
    this.catalogRepositoryProvider = catalogRepositoryProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.watchProfileRepositoryProvider = watchProfileRepositoryProvider;
    this.contentRatingRepositoryProvider = contentRatingRepositoryProvider;
  }

  @Override
  public SeeAllViewModel get() {
    // Each get() reads every provider anew, so two calls give two view models whose dependencies
    // are shared or not depending on how each provider is scoped. A provider of the wrong type
    // throws ClassCastException.
    return newInstance((Context) appContextProvider.get(), (CatalogRepository) catalogRepositoryProvider.get(), (AppPreferences) appPreferencesProvider.get(), (WatchProfileRepository) watchProfileRepositoryProvider.get(), (ContentRatingRepository) contentRatingRepositoryProvider.get());
  }

  public static SeeAllViewModel_Factory create(Provider appContextProvider,
      Provider catalogRepositoryProvider,
      Provider appPreferencesProvider,
      Provider watchProfileRepositoryProvider,
      Provider contentRatingRepositoryProvider) {
    return new SeeAllViewModel_Factory(appContextProvider, catalogRepositoryProvider, appPreferencesProvider, watchProfileRepositoryProvider, contentRatingRepositoryProvider);
  }

  public static SeeAllViewModel newInstance(Context appContext,
      CatalogRepository catalogRepository, AppPreferences appPreferences,
      WatchProfileRepository watchProfileRepository,
      ContentRatingRepository contentRatingRepository) {
    return new SeeAllViewModel(appContext, catalogRepository, appPreferences, watchProfileRepository, contentRatingRepository);
  }
}
