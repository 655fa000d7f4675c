/*
 * Creates IptvSettingsViewModel objects from a Context provider and an IptvRepository provider.
 * get resolves both on each call, context first, and passes them to newInstance. Because the
 * constructor is private, create is the way to build the factory. newInstance serves callers that
 * already hold both dependencies and calls the view model constructor directly.
 */
package com.norteren.doevstream.feature.iptv.ui;

import android.content.Context;

import com.norteren.doevstream.feature.iptv.data.IptvRepository;

import dagger.internal.Provider;

public final class IptvSettingsViewModel_Factory implements Provider<IptvSettingsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<IptvRepository> repoProvider;

  private IptvSettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<IptvRepository> repoProvider) {
    this.contextProvider = contextProvider;
    this.repoProvider = repoProvider;
  }

  @Override
  public IptvSettingsViewModel get() {
    return newInstance(contextProvider.get(), repoProvider.get());
  }

  public static IptvSettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<IptvRepository> repoProvider) {
    return new IptvSettingsViewModel_Factory(contextProvider, repoProvider);
  }

  public static IptvSettingsViewModel newInstance(Context context, IptvRepository repo) {
    return new IptvSettingsViewModel(context, repo);
  }
}
