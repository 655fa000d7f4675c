/*
 * Builds MyStuffAddonsViewModel instances for Dagger from three providers: the catalog repository,
 * app preferences and the watch profile repository, the same dependency types that
 * AdultViewModel_Factory takes. The providers are held from create onward and resolved only inside
 * get, which forwards the values to newInstance.
 */
package com.norteren.doevstream.tv.ui.home;

import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.supabase.WatchProfileRepository;
import com.norteren.doevstream.feature.home.CatalogRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class MyStuffAddonsViewModel_Factory implements Factory<MyStuffAddonsViewModel> {
  private final Provider<CatalogRepository> catalogRepositoryProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  private final Provider<WatchProfileRepository> watchProfileRepositoryProvider;

  /**
   * Private constructor: from outside, create is the only way in, and no provider is checked for
   * null here.
   */
  private MyStuffAddonsViewModel_Factory(Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<WatchProfileRepository> watchProfileRepositoryProvider) {
    this.catalogRepositoryProvider = catalogRepositoryProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.watchProfileRepositoryProvider = watchProfileRepositoryProvider;
  }

  @Override
  public MyStuffAddonsViewModel get() {
    // Resolves the catalog repository first, then preferences, then the profile repository; an
    // exception from any provider propagates before the constructor runs.
    return newInstance(catalogRepositoryProvider.get(), appPreferencesProvider.get(), watchProfileRepositoryProvider.get());
  }

  public static MyStuffAddonsViewModel_Factory create(
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<WatchProfileRepository> watchProfileRepositoryProvider) {
    return new MyStuffAddonsViewModel_Factory(catalogRepositoryProvider, appPreferencesProvider, watchProfileRepositoryProvider);
  }

  public static MyStuffAddonsViewModel newInstance(CatalogRepository catalogRepository,
      AppPreferences appPreferences, WatchProfileRepository watchProfileRepository) {
    return new MyStuffAddonsViewModel(catalogRepository, appPreferences, watchProfileRepository);
  }
}
