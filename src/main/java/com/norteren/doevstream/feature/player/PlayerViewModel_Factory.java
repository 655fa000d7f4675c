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

import unnamed.c06;

/**
 * Holds one provider per PlayerViewModel constructor argument; the constructor only stores them,
 * so building the factory resolves no dependency.
 */
public final class PlayerViewModel_Factory implements c06 {
  private final c06 appContextProvider;

  private final c06 watchHistoryRepositoryProvider;

  private final c06 watchPositionRepositoryProvider;

  private final c06 resumePositionResolverProvider;

  private final c06 traktServiceProvider;

  private final c06 prefsProvider;

  private final c06 profileScopedAddonsProvider;

  private final c06 stremioServiceProvider;

  private final c06 gsonProvider;

  private final c06 progressSyncRepoProvider;

  private final c06 authRepoProvider;

  private final c06 traktWatchedRepositoryProvider;

  private final c06 playbackSignalsProvider;

  private final c06 preferredSourceRepositoryProvider;

  /**
   * Private, so instances come from create(). All parameters share type c06, so swapping two still
   * compiles; the mistake only surfaces as a ClassCastException in get(). Keep this order
   * identical to newInstance and to the PlayerViewModel constructor.
   */
  private PlayerViewModel_Factory(c06 appContextProvider,
      c06 watchHistoryRepositoryProvider, c06 watchPositionRepositoryProvider,
      c06 resumePositionResolverProvider, c06 traktServiceProvider, c06 prefsProvider,
      c06 profileScopedAddonsProvider, c06 stremioServiceProvider, c06 gsonProvider,
      c06 progressSyncRepoProvider, c06 authRepoProvider,
      c06 traktWatchedRepositoryProvider, c06 playbackSignalsProvider,
      c06 preferredSourceRepositoryProvider) {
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
    // Every call asks all fourteen providers again and builds a new PlayerViewModel; nothing is
    // cached here. A provider yielding the wrong type fails at this call, not when the factory is
    // created, and the casts run left to right in argument order.
    return newInstance((Context) appContextProvider.get(), (WatchHistoryRepository) watchHistoryRepositoryProvider.get(), (WatchPositionRepository) watchPositionRepositoryProvider.get(), (ResumePositionResolver) resumePositionResolverProvider.get(), (TraktService) traktServiceProvider.get(), (AppPreferences) prefsProvider.get(), (ProfileScopedAddons) profileScopedAddonsProvider.get(), (StremioAddonService) stremioServiceProvider.get(), (Gson) gsonProvider.get(), (WatchProgressSyncRepository) progressSyncRepoProvider.get(), (AuthRepository) authRepoProvider.get(), (TraktWatchedRepository) traktWatchedRepositoryProvider.get(), (PlaybackSignals) playbackSignalsProvider.get(), (PreferredStreamSourceRepository) preferredSourceRepositoryProvider.get());
  }

  public static PlayerViewModel_Factory create(c06 appContextProvider,
      c06 watchHistoryRepositoryProvider, c06 watchPositionRepositoryProvider,
      c06 resumePositionResolverProvider, c06 traktServiceProvider, c06 prefsProvider,
      c06 profileScopedAddonsProvider, c06 stremioServiceProvider, c06 gsonProvider,
      c06 progressSyncRepoProvider, c06 authRepoProvider,
      c06 traktWatchedRepositoryProvider, c06 playbackSignalsProvider,
      c06 preferredSourceRepositoryProvider) {
    return new PlayerViewModel_Factory(appContextProvider, watchHistoryRepositoryProvider, watchPositionRepositoryProvider, resumePositionResolverProvider, traktServiceProvider, prefsProvider, profileScopedAddonsProvider, stremioServiceProvider, gsonProvider, progressSyncRepoProvider, authRepoProvider, traktWatchedRepositoryProvider, playbackSignalsProvider, preferredSourceRepositoryProvider);
  }

  /**
   * Static entry for callers that already hold concrete dependencies; each argument is forwarded
   * in place, with no null checks.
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
    // Argument order must match the PlayerViewModel constructor exactly.
    return new PlayerViewModel(appContext, watchHistoryRepository, watchPositionRepository, resumePositionResolver, traktService, prefs, profileScopedAddons, stremioService, gson, progressSyncRepo, authRepo, traktWatchedRepository, playbackSignals, preferredSourceRepository);
  }
}
