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

import unnamed.c06;

/**
 * Builds LiveGuideViewModel from nine providers. Nothing is resolved until get(), so creating the
 * factory never touches a dependency.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class LiveGuideViewModel_Factory implements c06 {
  private final c06 contextProvider;

  private final c06 catalogRepoProvider;

  // This is distinct from catalogRepoProvider: that one yields LiveCatalogRepository, and this one
  // yields CatalogRepository.
  private final c06 catalogRepositoryProvider;

  private final c06 playabilityProvider;

  private final c06 marksProvider;

  private final c06 youTubeProvider;

  private final c06 serviceProvider;

  private final c06 prefsProvider;

  private final c06 profilesProvider;

  private LiveGuideViewModel_Factory(c06 contextProvider,
      c06 catalogRepoProvider,
      c06 catalogRepositoryProvider,
      c06 playabilityProvider,
      c06 marksProvider, c06 youTubeProvider,
      c06 serviceProvider, c06 prefsProvider,
      c06 profilesProvider) {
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

  // Each call pulls every provider again and returns a new view model. A provider of the wrong
  // type fails here with ClassCastException.
  @Override
  public LiveGuideViewModel get() {
    return newInstance((Context) contextProvider.get(), (LiveCatalogRepository) catalogRepoProvider.get(), (CatalogRepository) catalogRepositoryProvider.get(), (LiveChannelPlayability) playabilityProvider.get(), (LiveMarksRepository) marksProvider.get(), (YouTubeLiveRepository) youTubeProvider.get(), (StremioAddonService) serviceProvider.get(), (AppPreferences) prefsProvider.get(), (WatchProfileRepository) profilesProvider.get());
  }

  // All parameters share one type, so a swapped argument compiles and only fails at get(). Keep
  // this order in step with the constructor.
  public static LiveGuideViewModel_Factory create(c06 contextProvider,
      c06 catalogRepoProvider,
      c06 catalogRepositoryProvider,
      c06 playabilityProvider,
      c06 marksProvider, c06 youTubeProvider,
      c06 serviceProvider, c06 prefsProvider,
      c06 profilesProvider) {
    return new LiveGuideViewModel_Factory(contextProvider, catalogRepoProvider, catalogRepositoryProvider, playabilityProvider, marksProvider, youTubeProvider, serviceProvider, prefsProvider, profilesProvider);
  }

  // Direct construction without providers. Arguments pass through unchanged, in constructor order.
  public static LiveGuideViewModel newInstance(Context context,
      LiveCatalogRepository catalog, CatalogRepository catalogRepository,
      LiveChannelPlayability playability, LiveMarksRepository marks,
      YouTubeLiveRepository youtube, StremioAddonService service, AppPreferences prefs,
      WatchProfileRepository profiles) {
    return new LiveGuideViewModel(context, catalog, catalogRepository, playability, marks, youtube, service, prefs, profiles);
  }
}
