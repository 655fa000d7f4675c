/*
 * Builds TvCastDetailViewModel instances for Dagger from six providers: the TMDB service, the cast
 * detail cache, app preferences, the watch profile repository, the content rating repository and
 * the active profile language. create stores the providers, get pulls one value from each and
 * passes them to newInstance, and newInstance calls the constructor. No value is fetched until get
 * runs, so each get asks every provider again and receives whatever that provider returns at that
 * moment.
 */
package com.norteren.doevstream.tv.ui.cast;

import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.network.ContentRatingRepository;
import com.norteren.doevstream.core.network.api.TmdbService;
import com.norteren.doevstream.core.supabase.WatchProfileRepository;
import com.norteren.doevstream.tv.ui.profile.ActiveProfileLanguage;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class TvCastDetailViewModel_Factory implements Factory<TvCastDetailViewModel> {
  private final Provider<TmdbService> tmdbServiceProvider;

  private final Provider<CastDetailCache> cacheProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  private final Provider<WatchProfileRepository> watchProfileRepositoryProvider;

  private final Provider<ContentRatingRepository> contentRatingRepositoryProvider;

  private final Provider<ActiveProfileLanguage> activeProfileLanguageProvider;

  /**
   * Private, so instances come only from create; the six providers are stored as given, with no
   * null checks.
   */
  private TvCastDetailViewModel_Factory(Provider<TmdbService> tmdbServiceProvider,
      Provider<CastDetailCache> cacheProvider, Provider<AppPreferences> appPreferencesProvider,
      Provider<WatchProfileRepository> watchProfileRepositoryProvider,
      Provider<ContentRatingRepository> contentRatingRepositoryProvider,
      Provider<ActiveProfileLanguage> activeProfileLanguageProvider) {
    this.tmdbServiceProvider = tmdbServiceProvider;
    this.cacheProvider = cacheProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.watchProfileRepositoryProvider = watchProfileRepositoryProvider;
    this.contentRatingRepositoryProvider = contentRatingRepositoryProvider;
    this.activeProfileLanguageProvider = activeProfileLanguageProvider;
  }

  @Override
  public TvCastDetailViewModel get() {
    // Providers are read left to right, so the TMDB service is obtained first and the active
    // profile language last; if a provider throws, construction stops before the later ones run.
    return newInstance(tmdbServiceProvider.get(), cacheProvider.get(), appPreferencesProvider.get(), watchProfileRepositoryProvider.get(), contentRatingRepositoryProvider.get(), activeProfileLanguageProvider.get());
  }

  public static TvCastDetailViewModel_Factory create(
      Provider<TmdbService> tmdbServiceProvider, Provider<CastDetailCache> cacheProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<WatchProfileRepository> watchProfileRepositoryProvider,
      Provider<ContentRatingRepository> contentRatingRepositoryProvider,
      Provider<ActiveProfileLanguage> activeProfileLanguageProvider) {
    return new TvCastDetailViewModel_Factory(tmdbServiceProvider, cacheProvider, appPreferencesProvider, watchProfileRepositoryProvider, contentRatingRepositoryProvider, activeProfileLanguageProvider);
  }

  /**
   * Builds the view model from values already at hand, with no providers involved, and passes them
   * to the constructor in the same order.
   */
  public static TvCastDetailViewModel newInstance(TmdbService tmdbService,
      CastDetailCache cache, AppPreferences appPreferences,
      WatchProfileRepository watchProfileRepository,
      ContentRatingRepository contentRatingRepository,
      ActiveProfileLanguage activeProfileLanguage) {
    return new TvCastDetailViewModel(tmdbService, cache, appPreferences, watchProfileRepository, contentRatingRepository, activeProfileLanguage);
  }
}
