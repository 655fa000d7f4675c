/*
 * Assembles ResumePositionResolver objects from four dependencies: a WatchPositionRepository, a
 * WatchProgressSyncRepository, a CurrentProfileProvider and an AuthRepository. The factory stores
 * one provider per dependency, which create() passes to the private constructor. Each get()
 * resolves all four, casts them to their declared types, and passes them in that fixed order to
 * newInstance(), which calls the resolver constructor. No resolver is cached, so every get()
 * yields a new object.
 */
package com.norteren.doevstream.core.supabase;

import com.norteren.doevstream.core.database.profile.CurrentProfileProvider;
import com.norteren.doevstream.core.database.repository.WatchPositionRepository;

import dagger.internal.Provider;

public final class ResumePositionResolver_Factory implements Provider {
  private final Provider watchPositionRepositoryProvider;

  private final Provider progressSyncRepoProvider;

  /**
   * Holds a provider of CurrentProfileProvider, not the profile itself. get() casts its result to
   * CurrentProfileProvider.
   */
  private final Provider currentProfileProvider;

  private final Provider authRepoProvider;

  private ResumePositionResolver_Factory(
      Provider watchPositionRepositoryProvider,
      Provider progressSyncRepoProvider,
      Provider currentProfileProvider,
      Provider authRepoProvider) {
    this.watchPositionRepositoryProvider = watchPositionRepositoryProvider;
    this.progressSyncRepoProvider = progressSyncRepoProvider;
    this.currentProfileProvider = currentProfileProvider;
    this.authRepoProvider = authRepoProvider;
  }

  @Override
  public ResumePositionResolver get() {
    // Each of the four values is cast from a raw Provider result, so any mismatched binding throws
    // ClassCastException here.
    return newInstance((WatchPositionRepository) watchPositionRepositoryProvider.get(),
        (WatchProgressSyncRepository) progressSyncRepoProvider.get(),
        (CurrentProfileProvider) currentProfileProvider.get(), (AuthRepository) authRepoProvider.get());
  }

  public static ResumePositionResolver_Factory create(
      Provider watchPositionRepositoryProvider,
      Provider progressSyncRepoProvider,
      Provider currentProfileProvider,
      Provider authRepoProvider) {
    return new ResumePositionResolver_Factory(watchPositionRepositoryProvider, progressSyncRepoProvider, currentProfileProvider, authRepoProvider);
  }

  public static ResumePositionResolver newInstance(
      WatchPositionRepository watchPositionRepository,
      WatchProgressSyncRepository progressSyncRepo, CurrentProfileProvider currentProfileProvider,
      AuthRepository authRepo) {
    return new ResumePositionResolver(watchPositionRepository, progressSyncRepo, currentProfileProvider, authRepo);
  }
}
