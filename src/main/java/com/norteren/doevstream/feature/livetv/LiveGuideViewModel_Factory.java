/*
 * Builds LiveGuideViewModel for Dagger from nine providers. create stores the providers, and each
 * get asks every one of them for its value, casts each value to its parameter type and passes all
 * nine to newInstance, which calls the view model constructor directly. Callers that already hold
 * the dependencies can use newInstance without a factory. The providers are matched to constructor
 * parameters only by position, so the order in create, the fields and newInstance must stay the
 * same.
 */
package com.norteren.doevstream.feature.livetv;

import android.content.Context;

import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.network.api.StremioAddonService;
import com.norteren.doevstream.core.supabase.WatchProfileRepository;
import com.norteren.doevstream.feature.home.CatalogRepository;
import com.norteren.doevstream.feature.home.LiveChannelPlayability;
import com.norteren.doevstream.feature.livetv.catalog.LiveCatalogRepository;
import com.norteren.doevstream.feature.livetv.marks.LiveMarksRepository;
import com.norteren.doevstream.feature.livetv.youtube.YouTubeLiveRepository;

import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class LiveGuideViewModel_Factory implements Provider {
  // Each field holds a raw provider. A provider bound to the wrong type is not caught when the
  // factory is built; the cast in get throws ClassCastException the first time get runs.
  private final Provider contextProvider;

  // Two similar catalog providers: this one feeds the LiveCatalogRepository argument and the next
  // one feeds the CatalogRepository argument. Swapping them still compiles but fails at the casts
  // in get.
  private final Provider catalogRepoProvider;

  private final Provider catalogRepositoryProvider;

  private final Provider playabilityProvider;

  private final Provider marksProvider;

  private final Provider youTubeProvider;

  private final Provider serviceProvider;

  private final Provider prefsProvider;

  private final Provider profilesProvider;

  // Private, so factories are built only through create.
  private LiveGuideViewModel_Factory(Provider contextProvider,
      Provider catalogRepoProvider,
      Provider catalogRepositoryProvider,
      Provider playabilityProvider,
      Provider marksProvider, Provider youTubeProvider,
      Provider serviceProvider, Provider prefsProvider,
      Provider profilesProvider) {
    this.contextProvider = contextProvider;
    this.catalogRepoProvider = catalogRepoProvider;
    this.catalogRepositoryProvider = catalogRepositoryProvider;
    this.playabilityProvider = playabilityProvider;
    this.marksProvider = marksProvider;
    this.youTubeProvider = youTubeProvider;
    this.serviceProvider = serviceProvider;
    this.prefsProvider = prefsProvider;
    this.profilesProvider = profilesProvider;
  }

  @Override
  public LiveGuideViewModel get() {
    // Every provider is queried again on each call, so each get builds a new view model and this
    // factory caches nothing.
    return newInstance((Context) contextProvider.get(), (LiveCatalogRepository) catalogRepoProvider.get(), (CatalogRepository) catalogRepositoryProvider.get(), (LiveChannelPlayability) playabilityProvider.get(), (LiveMarksRepository) marksProvider.get(), (YouTubeLiveRepository) youTubeProvider.get(), (StremioAddonService) serviceProvider.get(), (AppPreferences) prefsProvider.get(), (WatchProfileRepository) profilesProvider.get());
  }

  public static LiveGuideViewModel_Factory create(Provider contextProvider,
      Provider catalogRepoProvider,
      Provider catalogRepositoryProvider,
      Provider playabilityProvider,
      Provider marksProvider, Provider youTubeProvider,
      Provider serviceProvider, Provider prefsProvider,
      Provider profilesProvider) {
    return new LiveGuideViewModel_Factory(contextProvider, catalogRepoProvider, catalogRepositoryProvider, playabilityProvider, marksProvider, youTubeProvider, serviceProvider, prefsProvider, profilesProvider);
  }

  // Plain constructor call, with no caching or null checks of its own.
  public static LiveGuideViewModel newInstance(Context context,
      LiveCatalogRepository catalog, CatalogRepository catalogRepository,
      LiveChannelPlayability playability, LiveMarksRepository marks,
      YouTubeLiveRepository youtube, StremioAddonService service, AppPreferences prefs,
      WatchProfileRepository profiles) {
    return new LiveGuideViewModel(context, catalog, catalogRepository, playability, marks, youtube, service, prefs, profiles);
  }
}
