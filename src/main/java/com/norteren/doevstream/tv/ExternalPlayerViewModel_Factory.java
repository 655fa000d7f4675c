package com.norteren.doevstream.tv;

import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository;
import com.norteren.doevstream.core.database.repository.WatchPositionRepository;
import com.norteren.doevstream.core.network.api.TraktService;
import com.norteren.doevstream.core.supabase.AuthRepository;
import com.norteren.doevstream.core.supabase.ResumePositionResolver;
import com.norteren.doevstream.core.supabase.TraktWatchedRepository;
import com.norteren.doevstream.core.supabase.WatchProgressSyncRepository;

import unnamed.ValueProvider;

/**
 * Builds a fresh ExternalPlayerViewModel from eight providers on every get(). No dependency is
 * cached here, so each call asks every provider again.
 */
public final class ExternalPlayerViewModel_Factory implements ValueProvider {
  private final ValueProvider watchPositionRepositoryProvider;

  private final ValueProvider resumePositionResolverProvider;

  private final ValueProvider watchHistoryRepositoryProvider;

  private final ValueProvider progressSyncRepoProvider;

  private final ValueProvider traktServiceProvider;

  private final ValueProvider prefsProvider;

  private final ValueProvider authRepoProvider;

  private final ValueProvider traktWatchedRepositoryProvider;

  /**
   * The constructor is private, so create() is the only way to obtain a factory.
   */
  private ExternalPlayerViewModel_Factory(
      ValueProvider watchPositionRepositoryProvider,
      ValueProvider resumePositionResolverProvider,
      ValueProvider watchHistoryRepositoryProvider,
      ValueProvider progressSyncRepoProvider,
      ValueProvider traktServiceProvider, ValueProvider prefsProvider,
      ValueProvider authRepoProvider,
      ValueProvider traktWatchedRepositoryProvider) {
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
    // Each cast throws ClassCastException if its provider yields another type. The argument order
    // is positional and must match newInstance.
    return newInstance((WatchPositionRepository) watchPositionRepositoryProvider.get(), (ResumePositionResolver) resumePositionResolverProvider.get(), (WatchHistoryRepository) watchHistoryRepositoryProvider.get(), (WatchProgressSyncRepository) progressSyncRepoProvider.get(), (TraktService) traktServiceProvider.get(), (AppPreferences) prefsProvider.get(), (AuthRepository) authRepoProvider.get(), (TraktWatchedRepository) traktWatchedRepositoryProvider.get());
  }

  public static ExternalPlayerViewModel_Factory create(
      ValueProvider watchPositionRepositoryProvider,
      ValueProvider resumePositionResolverProvider,
      ValueProvider watchHistoryRepositoryProvider,
      ValueProvider progressSyncRepoProvider,
      ValueProvider traktServiceProvider, ValueProvider prefsProvider,
      ValueProvider authRepoProvider,
      ValueProvider traktWatchedRepositoryProvider) {
    return new ExternalPlayerViewModel_Factory(watchPositionRepositoryProvider, resumePositionResolverProvider, watchHistoryRepositoryProvider, progressSyncRepoProvider, traktServiceProvider, prefsProvider, authRepoProvider, traktWatchedRepositoryProvider);
  }

  /**
   * The parameter order must mirror the ExternalPlayerViewModel constructor. Several parameters
   * are repositories, and swapping two of the same type would still compile, so reordering either
   * side risks silent miswiring.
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
