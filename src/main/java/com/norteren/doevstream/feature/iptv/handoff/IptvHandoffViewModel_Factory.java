/*
 * Constructs IptvHandoffViewModel from the handoff repository, the IPTV repository, the sync
 * repository and a set of HandoffExtension objects. get() resolves the four providers in that
 * order and delegates to newInstance, which calls the view model's constructor, so each call
 * yields a new view model. The view model receives whatever set the extensions provider returns,
 * which may be empty.
 */
package com.norteren.doevstream.feature.iptv.handoff;

import com.norteren.doevstream.feature.iptv.data.IptvRepository;
import com.norteren.doevstream.feature.iptv.sync.IptvSyncRepository;

import java.util.Set;

import dagger.internal.Factory;

public final class IptvHandoffViewModel_Factory implements Factory {
  private final Factory handoffProvider;

  private final Factory repoProvider;

  private final Factory syncProvider;

  private final Factory extensionsProvider;

  private IptvHandoffViewModel_Factory(Factory handoffProvider,
      Factory repoProvider, Factory syncProvider,
      Factory extensionsProvider) {
    this.handoffProvider = handoffProvider;
    this.repoProvider = repoProvider;
    this.syncProvider = syncProvider;
    this.extensionsProvider = extensionsProvider;
  }

  @Override
  public IptvHandoffViewModel get() {
    // The Set arrives raw and is passed on as Set<HandoffExtension> with no per-element check
    // here, so a wrong element type would only fail later, when that element is used.
    return newInstance((IptvHandoffRepository) handoffProvider.get(), (IptvRepository) repoProvider.get(),
        (IptvSyncRepository) syncProvider.get(), (Set) extensionsProvider.get());
  }

  public static IptvHandoffViewModel_Factory create(
      Factory handoffProvider, Factory repoProvider,
      Factory syncProvider,
      Factory extensionsProvider) {
    return new IptvHandoffViewModel_Factory(handoffProvider, repoProvider, syncProvider, extensionsProvider);
  }

  public static IptvHandoffViewModel newInstance(IptvHandoffRepository handoff,
      IptvRepository repo, IptvSyncRepository sync, Set<HandoffExtension> extensions) {
    return new IptvHandoffViewModel(handoff, repo, sync, extensions);
  }
}
