/*
 * Builds IptvWarmup from an IptvRepository and the app's AppPreferences, resolving each from its
 * provider at get() time; the factory holds no instances itself and makes a new warmup on each
 * call.
 */
package com.norteren.doevstream.feature.iptv.data;

import com.norteren.doevstream.core.database.datastore.AppPreferences;

import dagger.internal.Factory;

public final class IptvWarmup_Factory implements Factory {
  private final Factory repoProvider;

  private final Factory prefsProvider;

  private IptvWarmup_Factory(Factory repoProvider,
      Factory prefsProvider) {
    this.repoProvider = repoProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public IptvWarmup get() {
    // Argument order must match IptvWarmup's constructor: repository first, preferences second.
    return newInstance((IptvRepository) repoProvider.get(), (AppPreferences) prefsProvider.get());
  }

  public static IptvWarmup_Factory create(Factory repoProvider,
      Factory prefsProvider) {
    return new IptvWarmup_Factory(repoProvider, prefsProvider);
  }

  public static IptvWarmup newInstance(IptvRepository repo, AppPreferences prefs) {
    return new IptvWarmup(repo, prefs);
  }
}
