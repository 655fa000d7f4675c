/*
 * Builds ExternalPlayerViewModel instances for dependency injection from eight providers: watch
 * positions, resume position resolution, watch history, progress sync, the Trakt service, app
 * preferences, authentication and Trakt watched state. create stores the providers through the
 * private constructor, and each get call reads every provider once, casts the values and hands
 * them to newInstance, which runs the view model constructor. The factory keeps no instances of
 * its own, so each get returns a new view model.
 */
package com.norteren.doevstream.tv;

import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository;
import com.norteren.doevstream.core.database.repository.WatchPositionRepository;
import com.norteren.doevstream.core.network.api.TraktService;
import com.norteren.doevstream.core.supabase.AuthRepository;
import com.norteren.doevstream.core.supabase.ResumePositionResolver;
import com.norteren.doevstream.core.supabase.TraktWatchedRepository;
import com.norteren.doevstream.core.supabase.WatchProgressSyncRepository;

import dagger.internal.Provider;

public final class ExternalPlayerViewModel_Factory implements Provider {
  private final Provider watchPositionRepositoryProvider;

  private final Provider resumePositionResolverProvider;

  private final Provider watchHistoryRepositoryProvider;

  private final Provider progressSyncRepoProvider;

  private final Provider traktServiceProvider;

  private final Provider prefsProvider;

  private final Provider authRepoProvider;

  private final Provider traktWatchedRepositoryProvider;

  /**
   * The constructor is private, so instances come only through create; the provider order here
   * matches the order of the view model's constructor parameters.
   */
  private ExternalPlayerViewModel_Factory(
      Provider watchPositionRepositoryProvider,
      Provider resumePositionResolverProvider,
      Provider watchHistoryRepositoryProvider,
      Provider progressSyncRepoProvider,
      Provider traktServiceProvider, Provider prefsProvider,
      Provider authRepoProvider,
      Provider traktWatchedRepositoryProvider) {
    this.watchPositionRepositoryProvider = watchPositionRepositoryProvider;
    this.resumePositionResolverProvider = resumePositionResolverProvider;
    this.watchHistoryRepositoryProvider = watchHistoryRepositoryProvider;
    this.progressSyncRepoProvider = progressSyncRepoProvider;
    this.traktServiceProvider = traktServiceProvider;
    this.prefsProvider = prefsProvider;
    this.authRepoProvider = authRepoProvider;
    this.traktWatchedRepositoryProvider = traktWatchedRepositoryProvider;
  }

  @Override
  public ExternalPlayerViewModel get() {
    // Argument order must match the newInstance parameter list exactly. The providers are raw, so
    // two swapped providers show up only at runtime, as a ClassCastException on this line.
    return newInstance((WatchPositionRepository) watchPositionRepositoryProvider.get(), (ResumePositionResolver) resumePositionResolverProvider.get(), (WatchHistoryRepository) watchHistoryRepositoryProvider.get(), (WatchProgressSyncRepository) progressSyncRepoProvider.get(), (TraktService) traktServiceProvider.get(), (AppPreferences) prefsProvider.get(), (AuthRepository) authRepoProvider.get(), (TraktWatchedRepository) traktWatchedRepositoryProvider.get());
  }

  public static ExternalPlayerViewModel_Factory create(
      Provider watchPositionRepositoryProvider,
      Provider resumePositionResolverProvider,
      Provider watchHistoryRepositoryProvider,
      Provider progressSyncRepoProvider,
      Provider traktServiceProvider, Provider prefsProvider,
      Provider authRepoProvider,
      Provider traktWatchedRepositoryProvider) {
    return new ExternalPlayerViewModel_Factory(watchPositionRepositoryProvider, resumePositionResolverProvider, watchHistoryRepositoryProvider, progressSyncRepoProvider, traktServiceProvider, prefsProvider, authRepoProvider, traktWatchedRepositoryProvider);
  }

  /**
   * Lets callers build the view model directly from dependencies they already hold, bypassing the
   * providers; get also goes through here, so both paths reach the same constructor.
   */
  public static ExternalPlayerViewModel newInstance(
      WatchPositionRepository watchPositionRepository,
      ResumePositionResolver resumePositionResolver,
      WatchHistoryRepository watchHistoryRepository,
      WatchProgressSyncRepository progressSyncRepo, TraktService traktService,
      AppPreferences prefs, AuthRepository authRepo,
      TraktWatchedRepository traktWatchedRepository) {
    return new ExternalPlayerViewModel(watchPositionRepository, resumePositionResolver, watchHistoryRepository, progressSyncRepo, traktService, prefs, authRepo, traktWatchedRepository);
  }
}
