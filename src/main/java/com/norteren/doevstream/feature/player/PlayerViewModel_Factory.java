/*
 * Dagger provider for PlayerViewModel. create stores fourteen providers, one per constructor
 * argument. Each get call asks every provider for a value in a fixed order, casts each value to
 * its argument type and passes all of them to newInstance, which calls the PlayerViewModel
 * constructor. Nothing is cached here, so every get builds a new view model, and whether those
 * view models share dependencies is decided by the providers. newInstance is static, so code that
 * already holds the dependencies can skip the providers entirely.
 */
package com.norteren.doevstream.feature.player;

import android.content.Context;

import com.norteren.doevstream.core.database.PlaybackSignals;
import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.database.profile.ProfileScopedAddons;
import com.norteren.doevstream.core.database.repository.PreferredStreamSourceRepository;
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository;
import com.norteren.doevstream.core.database.repository.WatchPositionRepository;
import com.norteren.doevstream.core.network.api.StremioAddonService;
import com.norteren.doevstream.core.network.api.TraktService;
import com.norteren.doevstream.core.supabase.AuthRepository;
import com.norteren.doevstream.core.supabase.ResumePositionResolver;
import com.norteren.doevstream.core.supabase.TraktWatchedRepository;
import com.norteren.doevstream.core.supabase.WatchProgressSyncRepository;
import com.google.gson.Gson;

import dagger.internal.Provider;

public final class PlayerViewModel_Factory implements Provider {
  /**
   * Must yield a Context, which becomes the view model's appContext argument; the cast in get
   * checks this only at run time.
   */
  private final Provider appContextProvider;

  private final Provider watchHistoryRepositoryProvider;

  private final Provider watchPositionRepositoryProvider;

  private final Provider resumePositionResolverProvider;

  private final Provider traktServiceProvider;

  private final Provider prefsProvider;

  private final Provider profileScopedAddonsProvider;

  private final Provider stremioServiceProvider;

  private final Provider gsonProvider;

  /**
   * Feeds the WatchProgressSyncRepository argument, named progressSyncRepo in newInstance.
   */
  private final Provider progressSyncRepoProvider;

  private final Provider authRepoProvider;

  private final Provider traktWatchedRepositoryProvider;

  private final Provider playbackSignalsProvider;

  /**
   * Last in every parameter list here, matching the final PreferredStreamSourceRepository argument
   * of PlayerViewModel.
   */
  private final Provider preferredSourceRepositoryProvider;

  /**
   * Private, so instances come from create(). All parameters share type Provider, so swapping two still
   * compiles; the mistake only surfaces as a ClassCastException in get(). Keep this order
   * identical to newInstance and to the PlayerViewModel constructor.
   */
  private PlayerViewModel_Factory(Provider appContextProvider,
      Provider watchHistoryRepositoryProvider, Provider watchPositionRepositoryProvider,
      Provider resumePositionResolverProvider, Provider traktServiceProvider, Provider prefsProvider,
      Provider profileScopedAddonsProvider, Provider stremioServiceProvider, Provider gsonProvider,
      Provider progressSyncRepoProvider, Provider authRepoProvider,
      Provider traktWatchedRepositoryProvider, Provider playbackSignalsProvider,
      Provider preferredSourceRepositoryProvider) {
    this.appContextProvider = appContextProvider;
    this.watchHistoryRepositoryProvider = watchHistoryRepositoryProvider;
    this.watchPositionRepositoryProvider = watchPositionRepositoryProvider;
    this.resumePositionResolverProvider = resumePositionResolverProvider;
    this.traktServiceProvider = traktServiceProvider;
    this.prefsProvider = prefsProvider;
    this.profileScopedAddonsProvider = profileScopedAddonsProvider;
    this.stremioServiceProvider = stremioServiceProvider;
    this.gsonProvider = gsonProvider;
    this.progressSyncRepoProvider = progressSyncRepoProvider;
    this.authRepoProvider = authRepoProvider;
    this.traktWatchedRepositoryProvider = traktWatchedRepositoryProvider;
    this.playbackSignalsProvider = playbackSignalsProvider;
    this.preferredSourceRepositoryProvider = preferredSourceRepositoryProvider;
  }

  @Override
  public PlayerViewModel get() {
    // Java evaluates the arguments left to right, so the providers are called in field order, from
    // context to preferred source. A provider that throws stops construction before later
    // providers are asked, and one wired to the wrong type fails with ClassCastException at its
    // own cast, so the stack trace points at the argument that is wrong.
    return newInstance((Context) appContextProvider.get(), (WatchHistoryRepository) watchHistoryRepositoryProvider.get(), (WatchPositionRepository) watchPositionRepositoryProvider.get(), (ResumePositionResolver) resumePositionResolverProvider.get(), (TraktService) traktServiceProvider.get(), (AppPreferences) prefsProvider.get(), (ProfileScopedAddons) profileScopedAddonsProvider.get(), (StremioAddonService) stremioServiceProvider.get(), (Gson) gsonProvider.get(), (WatchProgressSyncRepository) progressSyncRepoProvider.get(), (AuthRepository) authRepoProvider.get(), (TraktWatchedRepository) traktWatchedRepositoryProvider.get(), (PlaybackSignals) playbackSignalsProvider.get(), (PreferredStreamSourceRepository) preferredSourceRepositoryProvider.get());
  }

  /**
   * Only stores the providers, in the private constructor's order; no provider is called until
   * get, so building the factory has no side effects on the dependencies.
   */
  public static PlayerViewModel_Factory create(Provider appContextProvider,
      Provider watchHistoryRepositoryProvider, Provider watchPositionRepositoryProvider,
      Provider resumePositionResolverProvider, Provider traktServiceProvider, Provider prefsProvider,
      Provider profileScopedAddonsProvider, Provider stremioServiceProvider, Provider gsonProvider,
      Provider progressSyncRepoProvider, Provider authRepoProvider,
      Provider traktWatchedRepositoryProvider, Provider playbackSignalsProvider,
      Provider preferredSourceRepositoryProvider) {
    return new PlayerViewModel_Factory(appContextProvider, watchHistoryRepositoryProvider, watchPositionRepositoryProvider, resumePositionResolverProvider, traktServiceProvider, prefsProvider, profileScopedAddonsProvider, stremioServiceProvider, gsonProvider, progressSyncRepoProvider, authRepoProvider, traktWatchedRepositoryProvider, playbackSignalsProvider, preferredSourceRepositoryProvider);
  }

  /**
   * Static and free of provider lookups, so tests or other code can build a PlayerViewModel from
   * concrete dependencies. Unlike the Provider-typed constructor, these fourteen parameters all
   * have different types, so passing them in the wrong order is caught by the compiler rather than
   * at run time.
   */
  public static PlayerViewModel newInstance(Context appContext,
      WatchHistoryRepository watchHistoryRepository,
      WatchPositionRepository watchPositionRepository,
      ResumePositionResolver resumePositionResolver, TraktService traktService,
      AppPreferences prefs, ProfileScopedAddons profileScopedAddons,
      StremioAddonService stremioService, Gson gson, WatchProgressSyncRepository progressSyncRepo,
      AuthRepository authRepo, TraktWatchedRepository traktWatchedRepository,
      PlaybackSignals playbackSignals,
      PreferredStreamSourceRepository preferredSourceRepository) {
    // Forwards the arguments unchanged and in the same order, so any new PlayerViewModel
    // dependency needs a matching field, constructor parameter, create parameter, cast in get and
    // parameter here.
    return new PlayerViewModel(appContext, watchHistoryRepository, watchPositionRepository, resumePositionResolver, traktService, prefs, profileScopedAddons, stremioService, gson, progressSyncRepo, authRepo, traktWatchedRepository, playbackSignals, preferredSourceRepository);
  }
}
