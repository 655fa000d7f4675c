/*
 * Builds TvDetailViewModel instances from eighteen dependencies for Dagger. create wraps one
 * Provider per dependency into a factory, and each call to get resolves all eighteen providers and
 * passes the values to newInstance, which calls the view model constructor. newInstance can also
 * be called directly with ready values. The dependency list appears in the same order in the
 * fields, the private constructor, create, get and newInstance, and must be kept in that order in
 * all five places when a dependency is added or removed.
 */
package com.norteren.doevstream.tv.ui;

import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.database.profile.ProfileScopedAddons;
import com.norteren.doevstream.core.database.repository.MyListRepository;
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository;
import com.norteren.doevstream.core.network.ContentRatingRepository;
import com.norteren.doevstream.core.network.api.StremioAddonService;
import com.norteren.doevstream.core.network.api.TmdbService;
import com.norteren.doevstream.core.supabase.AuthRepository;
import com.norteren.doevstream.core.supabase.MyListSyncRepository;
import com.norteren.doevstream.core.supabase.ResumePositionResolver;
import com.norteren.doevstream.core.supabase.TrailerFailureRepository;
import com.norteren.doevstream.core.supabase.TraktWatchedRepository;
import com.norteren.doevstream.core.supabase.WatchProfileRepository;
import com.norteren.doevstream.feature.addons.AddonRepository;
import com.norteren.doevstream.feature.settings.TraktRepository;
import com.norteren.doevstream.tv.trailer.TrailerExtractor;
import com.norteren.doevstream.tv.ui.profile.ActiveProfileLanguage;
import com.google.gson.Gson;

import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class TvDetailViewModel_Factory implements Provider<TvDetailViewModel> {
  // Each field holds a Provider rather than a value, so nothing is resolved when the factory is
  // built; a provider only runs when get is called.
  private final Provider<ProfileScopedAddons> profileScopedAddonsProvider;

  private final Provider<ResumePositionResolver> resumePositionResolverProvider;

  private final Provider<WatchHistoryRepository> watchHistoryRepositoryProvider;

  private final Provider<MyListRepository> myListRepositoryProvider;

  // Passed to the view model as its service argument, the fifth constructor parameter.
  private final Provider<StremioAddonService> serviceProvider;

  private final Provider<TmdbService> tmdbServiceProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<TraktRepository> traktRepositoryProvider;

  private final Provider<TraktWatchedRepository> traktWatchedRepositoryProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  // Resolved once per get, so each new view model receives whatever this provider returns at that
  // moment.
  private final Provider<TrailerExtractor> trailerExtractorProvider;

  private final Provider<MyListSyncRepository> myListSyncRepoProvider;

  private final Provider<AuthRepository> authRepoProvider;

  private final Provider<ActiveProfileLanguage> activeProfileLanguageProvider;

  private final Provider<TrailerFailureRepository> trailerFailureRepositoryProvider;

  private final Provider<AddonRepository> addonRepositoryProvider;

  private final Provider<WatchProfileRepository> watchProfileRepositoryProvider;

  private final Provider<ContentRatingRepository> contentRatingRepositoryProvider;

  // Private, so factories come only from create. Every provider is stored as passed, and a null
  // one fails with a NullPointerException on the first get rather than here.
  private TvDetailViewModel_Factory(Provider<ProfileScopedAddons> profileScopedAddonsProvider,
      Provider<ResumePositionResolver> resumePositionResolverProvider,
      Provider<WatchHistoryRepository> watchHistoryRepositoryProvider,
      Provider<MyListRepository> myListRepositoryProvider,
      Provider<StremioAddonService> serviceProvider, Provider<TmdbService> tmdbServiceProvider,
      Provider<Gson> gsonProvider, Provider<TraktRepository> traktRepositoryProvider,
      Provider<TraktWatchedRepository> traktWatchedRepositoryProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<TrailerExtractor> trailerExtractorProvider,
      Provider<MyListSyncRepository> myListSyncRepoProvider, Provider<AuthRepository> authRepoProvider,
      Provider<ActiveProfileLanguage> activeProfileLanguageProvider,
      Provider<TrailerFailureRepository> trailerFailureRepositoryProvider,
      Provider<AddonRepository> addonRepositoryProvider,
      Provider<WatchProfileRepository> watchProfileRepositoryProvider,
      Provider<ContentRatingRepository> contentRatingRepositoryProvider) {
    // Assignments only; no provider is touched here, so building the factory cannot fail because a
    // dependency is unavailable.
    this.profileScopedAddonsProvider = profileScopedAddonsProvider;
    this.resumePositionResolverProvider = resumePositionResolverProvider;
    this.watchHistoryRepositoryProvider = watchHistoryRepositoryProvider;
    this.myListRepositoryProvider = myListRepositoryProvider;
    this.serviceProvider = serviceProvider;
    this.tmdbServiceProvider = tmdbServiceProvider;
    this.gsonProvider = gsonProvider;
    this.traktRepositoryProvider = traktRepositoryProvider;
    this.traktWatchedRepositoryProvider = traktWatchedRepositoryProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.trailerExtractorProvider = trailerExtractorProvider;
    this.myListSyncRepoProvider = myListSyncRepoProvider;
    this.authRepoProvider = authRepoProvider;
    this.activeProfileLanguageProvider = activeProfileLanguageProvider;
    this.trailerFailureRepositoryProvider = trailerFailureRepositoryProvider;
    this.addonRepositoryProvider = addonRepositoryProvider;
    this.watchProfileRepositoryProvider = watchProfileRepositoryProvider;
    this.contentRatingRepositoryProvider = contentRatingRepositoryProvider;
  }

  // Overrides Provider.get, so this factory can itself be passed anywhere a
  // Provider<TvDetailViewModel> is expected.
  @Override
  public TvDetailViewModel get() {
    // Providers are called left to right in constructor order, profile-scoped addons first and
    // content ratings last, and a new TvDetailViewModel is built on every call. If any get throws,
    // no view model is created and any values already produced are discarded.
    return newInstance(profileScopedAddonsProvider.get(), resumePositionResolverProvider.get(), watchHistoryRepositoryProvider.get(), myListRepositoryProvider.get(), serviceProvider.get(), tmdbServiceProvider.get(), gsonProvider.get(), traktRepositoryProvider.get(), traktWatchedRepositoryProvider.get(), appPreferencesProvider.get(), trailerExtractorProvider.get(), myListSyncRepoProvider.get(), authRepoProvider.get(), activeProfileLanguageProvider.get(), trailerFailureRepositoryProvider.get(), addonRepositoryProvider.get(), watchProfileRepositoryProvider.get(), contentRatingRepositoryProvider.get());
  }

  // Returns a new factory on each call, unlike the parameterless factories that hand back a shared
  // instance; the arguments are forwarded unchanged to the private constructor.
  public static TvDetailViewModel_Factory create(
      Provider<ProfileScopedAddons> profileScopedAddonsProvider,
      Provider<ResumePositionResolver> resumePositionResolverProvider,
      Provider<WatchHistoryRepository> watchHistoryRepositoryProvider,
      Provider<MyListRepository> myListRepositoryProvider,
      Provider<StremioAddonService> serviceProvider, Provider<TmdbService> tmdbServiceProvider,
      Provider<Gson> gsonProvider, Provider<TraktRepository> traktRepositoryProvider,
      Provider<TraktWatchedRepository> traktWatchedRepositoryProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<TrailerExtractor> trailerExtractorProvider,
      Provider<MyListSyncRepository> myListSyncRepoProvider, Provider<AuthRepository> authRepoProvider,
      Provider<ActiveProfileLanguage> activeProfileLanguageProvider,
      Provider<TrailerFailureRepository> trailerFailureRepositoryProvider,
      Provider<AddonRepository> addonRepositoryProvider,
      Provider<WatchProfileRepository> watchProfileRepositoryProvider,
      Provider<ContentRatingRepository> contentRatingRepositoryProvider) {
    // Every parameter of the private constructor has a distinct type, so swapping two arguments
    // here fails to compile instead of wiring the wrong dependency.
    return new TvDetailViewModel_Factory(profileScopedAddonsProvider, resumePositionResolverProvider, watchHistoryRepositoryProvider, myListRepositoryProvider, serviceProvider, tmdbServiceProvider, gsonProvider, traktRepositoryProvider, traktWatchedRepositoryProvider, appPreferencesProvider, trailerExtractorProvider, myListSyncRepoProvider, authRepoProvider, activeProfileLanguageProvider, trailerFailureRepositoryProvider, addonRepositoryProvider, watchProfileRepositoryProvider, contentRatingRepositoryProvider);
  }

  // Skips the providers entirely: the caller supplies all eighteen values, which go to the
  // constructor in the same positions, so code holding ready values can build a view model without
  // any Provider.
  public static TvDetailViewModel newInstance(ProfileScopedAddons profileScopedAddons,
      ResumePositionResolver resumePositionResolver,
      WatchHistoryRepository watchHistoryRepository, MyListRepository myListRepository,
      StremioAddonService service, TmdbService tmdbService, Gson gson,
      TraktRepository traktRepository, TraktWatchedRepository traktWatchedRepository,
      AppPreferences appPreferences, TrailerExtractor trailerExtractor,
      MyListSyncRepository myListSyncRepo, AuthRepository authRepo,
      ActiveProfileLanguage activeProfileLanguage,
      TrailerFailureRepository trailerFailureRepository, AddonRepository addonRepository,
      WatchProfileRepository watchProfileRepository,
      ContentRatingRepository contentRatingRepository) {
    return new TvDetailViewModel(profileScopedAddons, resumePositionResolver, watchHistoryRepository, myListRepository, service, tmdbService, gson, traktRepository, traktWatchedRepository, appPreferences, trailerExtractor, myListSyncRepo, authRepo, activeProfileLanguage, trailerFailureRepository, addonRepository, watchProfileRepository, contentRatingRepository);
  }
}
