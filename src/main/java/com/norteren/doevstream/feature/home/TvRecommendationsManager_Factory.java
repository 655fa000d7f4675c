/*
 * Creates TvRecommendationsManager objects from three providers: context, watch history repository
 * and catalog repository. create() stores the providers without reading them, and each get() reads
 * all three and builds a new manager through newInstance(), which also serves callers that already
 * hold the dependencies. Whether managers share one repository depends on how the supplied
 * providers are scoped.
 */
package com.norteren.doevstream.feature.home;

import android.content.Context;

import com.norteren.doevstream.core.database.repository.WatchHistoryRepository;

import dagger.internal.Provider;

public final class TvRecommendationsManager_Factory implements dagger.internal.Provider {
  private final Provider contextProvider;

  private final Provider watchHistoryRepositoryProvider;

  private final Provider catalogRepositoryProvider;

  /**
   * Private, so factories come only from create(), and no provider is read until get() runs.
   */
  private TvRecommendationsManager_Factory(Provider contextProvider,
      Provider watchHistoryRepositoryProvider, Provider catalogRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.watchHistoryRepositoryProvider = watchHistoryRepositoryProvider;
    this.catalogRepositoryProvider = catalogRepositoryProvider;
  }

  @Override
  public TvRecommendationsManager get() {
    // Arguments follow constructor order: context, the watch history repository, then the catalog
    // repository. A provider of the wrong type throws ClassCastException.
    return newInstance((Context) contextProvider.get(), (WatchHistoryRepository) watchHistoryRepositoryProvider.get(), (CatalogRepository) catalogRepositoryProvider.get());
  }

  public static TvRecommendationsManager_Factory create(Provider contextProvider,
      Provider watchHistoryRepositoryProvider, Provider catalogRepositoryProvider) {
    return new TvRecommendationsManager_Factory(contextProvider, watchHistoryRepositoryProvider, catalogRepositoryProvider);
  }

  /**
   * Calls the constructor with no checks, so null arguments pass straight through to
   * TvRecommendationsManager.
   */
  public static TvRecommendationsManager newInstance(Context context,
      WatchHistoryRepository watchHistoryRepository, CatalogRepository catalogRepository) {
    return new TvRecommendationsManager(context, watchHistoryRepository, catalogRepository);
  }
}
