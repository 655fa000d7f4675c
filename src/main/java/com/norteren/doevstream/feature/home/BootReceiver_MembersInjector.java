/*
 * Fills a BootReceiver's tvRecommendationsManager field. create wraps a provider, and
 * injectMembers asks that provider for a value on each call, casts it to TvRecommendationsManager
 * and passes it to the static setter. Callers that already hold a manager can use the setter
 * directly.
 */
package com.norteren.doevstream.feature.home;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Sets BootReceiver's recommendations manager from its provider; it never constructs the receiver.
 */
public final class BootReceiver_MembersInjector implements MembersInjector<BootReceiver> {
  /**
   * Typed as a raw Provider, so the value's type is checked only by the cast in injectMembers.
   */
  private final Provider tvRecommendationsManagerProvider;

  private BootReceiver_MembersInjector(Provider tvRecommendationsManagerProvider) {
    this.tvRecommendationsManagerProvider = tvRecommendationsManagerProvider;
  }

  @Override
  public void injectMembers(BootReceiver instance) {
    injectTvRecommendationsManager(instance, (TvRecommendationsManager) tvRecommendationsManagerProvider.get());
  }

  public static MembersInjector<BootReceiver> create(Provider tvRecommendationsManagerProvider) {
    return new BootReceiver_MembersInjector(tvRecommendationsManagerProvider);
  }

  public static void injectTvRecommendationsManager(BootReceiver instance,
      TvRecommendationsManager tvRecommendationsManager) {
    instance.tvRecommendationsManager = tvRecommendationsManager;
  }
}
