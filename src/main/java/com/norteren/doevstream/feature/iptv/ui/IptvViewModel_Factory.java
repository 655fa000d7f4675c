/*
 * Creates IptvViewModel objects for Dagger from seven providers: the context, the IPTV repository,
 * live marks, app preferences, the Stremio addon service, the IPTV sync repository and the warmup
 * helper. get asks each provider for a value in constructor order and hands the results to
 * newInstance, which calls the IptvViewModel constructor. The constructor is private, so create is
 * the entry point for building a factory. Nothing is cached, so each get yields a new view model.
 */
package com.norteren.doevstream.feature.iptv.ui;

import android.content.Context;

import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.network.api.StremioAddonService;
import com.norteren.doevstream.feature.iptv.data.IptvRepository;
import com.norteren.doevstream.feature.iptv.data.IptvWarmup;
import com.norteren.doevstream.feature.iptv.sync.IptvSyncRepository;
import com.norteren.doevstream.feature.livetv.marks.LiveMarksRepository;

import dagger.internal.Provider;

public final class IptvViewModel_Factory implements Provider<IptvViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<IptvRepository> repoProvider;

  private final Provider<LiveMarksRepository> marksProvider;

  private final Provider<AppPreferences> prefsProvider;

  private final Provider<StremioAddonService> serviceProvider;

  /**
   * IptvSyncViewModel_Factory also takes an IptvSyncRepository provider, so whether both view
   * models share one repository depends on the providers bound to them.
   */
  private final Provider<IptvSyncRepository> syncProvider;

  private final Provider<IptvWarmup> warmupProvider;

  private IptvViewModel_Factory(Provider<Context> contextProvider,
      Provider<IptvRepository> repoProvider, Provider<LiveMarksRepository> marksProvider,
      Provider<AppPreferences> prefsProvider, Provider<StremioAddonService> serviceProvider,
      Provider<IptvSyncRepository> syncProvider, Provider<IptvWarmup> warmupProvider) {
    this.contextProvider = contextProvider;
    this.repoProvider = repoProvider;
    this.marksProvider = marksProvider;
    this.prefsProvider = prefsProvider;
    this.serviceProvider = serviceProvider;
    this.syncProvider = syncProvider;
    this.warmupProvider = warmupProvider;
  }

  @Override
  public IptvViewModel get() {
    return newInstance(contextProvider.get(), repoProvider.get(), marksProvider.get(), prefsProvider.get(), serviceProvider.get(), syncProvider.get(), warmupProvider.get());
  }

  public static IptvViewModel_Factory create(Provider<Context> contextProvider,
      Provider<IptvRepository> repoProvider, Provider<LiveMarksRepository> marksProvider,
      Provider<AppPreferences> prefsProvider, Provider<StremioAddonService> serviceProvider,
      Provider<IptvSyncRepository> syncProvider, Provider<IptvWarmup> warmupProvider) {
    return new IptvViewModel_Factory(contextProvider, repoProvider, marksProvider, prefsProvider, serviceProvider, syncProvider, warmupProvider);
  }

  /**
   * Parameters follow the IptvViewModel constructor order, letting callers with resolved
   * dependencies skip the providers.
   */
  public static IptvViewModel newInstance(Context context, IptvRepository repo,
      LiveMarksRepository marks, AppPreferences prefs, StremioAddonService service,
      IptvSyncRepository sync, IptvWarmup warmup) {
    return new IptvViewModel(context, repo, marks, prefs, service, sync, warmup);
  }
}
