/*
 * Builds IptvExtension objects: get() pulls an IptvRepository from the stored provider on each
 * call and passes it to newInstance, so every get() returns a new extension.
 */
package com.norteren.doevstream.feature.iptv;

import com.norteren.doevstream.feature.iptv.data.IptvRepository;

import dagger.internal.Factory;

public final class IptvExtension_Factory implements Factory {
  private final Factory repoProvider;

  private IptvExtension_Factory(Factory repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public IptvExtension get() {
    // The cast needs the provider to supply an IptvRepository; any other type throws
    // ClassCastException here.
    return newInstance((IptvRepository) repoProvider.get());
  }

  public static IptvExtension_Factory create(Factory repoProvider) {
    return new IptvExtension_Factory(repoProvider);
  }

  public static IptvExtension newInstance(IptvRepository repo) {
    return new IptvExtension(repo);
  }
}
