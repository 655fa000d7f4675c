/*
 * Dagger provider for SearchViewModel. create stores ten providers, one per constructor argument.
 * get asks each provider for a value, casts it to the argument type and hands all ten to
 * newInstance, which calls the SearchViewModel constructor. No instance is cached, so each get
 * builds a new view model, while whether its dependencies are shared is decided by the providers.
 */
package com.norteren.doevstream.feature.search;

import com.norteren.doevstream.core.database.dao.SearchHistoryDao;
import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.database.profile.ProfileScopedAddons;
import com.norteren.doevstream.core.network.ContentLocalizationRepository;
import com.norteren.doevstream.core.network.ContentRatingRepository;
import com.norteren.doevstream.core.network.api.StremioAddonService;
import com.norteren.doevstream.core.network.api.TmdbService;
import com.norteren.doevstream.core.supabase.AuthRepository;
import com.norteren.doevstream.core.supabase.WatchProfileRepository;
import com.google.gson.Gson;

import dagger.internal.Provider;

public final class SearchViewModel_Factory implements Provider {
  /**
   * Supplies the StremioAddonService, which newInstance receives as its first argument, named
   * service.
   */
  private final Provider serviceProvider;

  private final Provider profileScopedAddonsProvider;

  private final Provider searchHistoryDaoProvider;

  private final Provider gsonProvider;

  private final Provider appPreferencesProvider;

  private final Provider contentLocalizationRepositoryProvider;

  private final Provider watchProfileRepositoryProvider;

  /**
   * Feeds the TmdbService argument, eighth in every parameter list here.
   */
  private final Provider tmdbServiceProvider;

  private final Provider contentRatingRepositoryProvider;

  /**
   * Last in every parameter list, matching the final AuthRepository argument of SearchViewModel.
   */
  private final Provider authRepositoryProvider;

  /**
   * All parameters are Provider, so a swapped pair still compiles and only fails as a
   * ClassCastException in get(). Keep this order the same as newInstance and the SearchViewModel
   * constructor.
   */
  private SearchViewModel_Factory(Provider serviceProvider,
      Provider profileScopedAddonsProvider, Provider searchHistoryDaoProvider,
      Provider gsonProvider, Provider appPreferencesProvider,
      Provider contentLocalizationRepositoryProvider,
      Provider watchProfileRepositoryProvider, Provider tmdbServiceProvider,
      Provider contentRatingRepositoryProvider, Provider authRepositoryProvider) {
    this.serviceProvider = serviceProvider;
    this.profileScopedAddonsProvider = profileScopedAddonsProvider;
    this.searchHistoryDaoProvider = searchHistoryDaoProvider;
    this.gsonProvider = gsonProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.contentLocalizationRepositoryProvider = contentLocalizationRepositoryProvider;
    this.watchProfileRepositoryProvider = watchProfileRepositoryProvider;
    this.tmdbServiceProvider = tmdbServiceProvider;
    this.contentRatingRepositoryProvider = contentRatingRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public SearchViewModel get() {
    // Arguments are evaluated left to right, so providers run in field order, service first and
    // auth repository last. A provider that throws stops construction before the later ones are
    // asked, and one wired to the wrong type fails with ClassCastException at its own cast.
    return newInstance((StremioAddonService) serviceProvider.get(), (ProfileScopedAddons) profileScopedAddonsProvider.get(), (SearchHistoryDao) searchHistoryDaoProvider.get(), (Gson) gsonProvider.get(), (AppPreferences) appPreferencesProvider.get(), (ContentLocalizationRepository) contentLocalizationRepositoryProvider.get(), (WatchProfileRepository) watchProfileRepositoryProvider.get(), (TmdbService) tmdbServiceProvider.get(), (ContentRatingRepository) contentRatingRepositoryProvider.get(), (AuthRepository) authRepositoryProvider.get());
  }

  /**
   * Only stores the providers, in the constructor's order; none of them is called until get, so
   * creating the factory touches no dependency.
   */
  public static SearchViewModel_Factory create(Provider serviceProvider,
      Provider profileScopedAddonsProvider, Provider searchHistoryDaoProvider,
      Provider gsonProvider, Provider appPreferencesProvider,
      Provider contentLocalizationRepositoryProvider,
      Provider watchProfileRepositoryProvider, Provider tmdbServiceProvider,
      Provider contentRatingRepositoryProvider, Provider authRepositoryProvider) {
    return new SearchViewModel_Factory(serviceProvider, profileScopedAddonsProvider, searchHistoryDaoProvider, gsonProvider, appPreferencesProvider, contentLocalizationRepositoryProvider, watchProfileRepositoryProvider, tmdbServiceProvider, contentRatingRepositoryProvider, authRepositoryProvider);
  }

  /**
   * Static and free of providers, so a SearchViewModel can be built directly from concrete
   * dependencies. All ten parameter types differ, so a reordering here fails to compile, unlike in
   * the private constructor.
   */
  public static SearchViewModel newInstance(StremioAddonService service,
      ProfileScopedAddons profileScopedAddons, SearchHistoryDao searchHistoryDao, Gson gson,
      AppPreferences appPreferences,
      ContentLocalizationRepository contentLocalizationRepository,
      WatchProfileRepository watchProfileRepository, TmdbService tmdbService,
      ContentRatingRepository contentRatingRepository, AuthRepository authRepository) {
    // Passes the arguments through unchanged, so adding a SearchViewModel dependency needs a
    // matching field, constructor and create parameter, cast in get and parameter here, all in one
    // order.
    return new SearchViewModel(service, profileScopedAddons, searchHistoryDao, gson, appPreferences, contentLocalizationRepository, watchProfileRepository, tmdbService, contentRatingRepository, authRepository);
  }
}
