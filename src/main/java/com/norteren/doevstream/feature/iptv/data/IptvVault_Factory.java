/*
 * Creates an IptvVault from the Context that contextProvider supplies; every get() constructs a
 * new vault instead of reusing one.
 */
package com.norteren.doevstream.feature.iptv.data;

import android.content.Context;

import dagger.internal.Factory;

public final class IptvVault_Factory implements Factory {
  private final Factory contextProvider;

  private IptvVault_Factory(Factory contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public IptvVault get() {
    return newInstance((Context) contextProvider.get());
  }

  public static IptvVault_Factory create(Factory contextProvider) {
    return new IptvVault_Factory(contextProvider);
  }

  /**
   * Static entry point that can build a vault from a Context directly, with no provider involved.
   */
  public static IptvVault newInstance(Context context) {
    return new IptvVault(context);
  }
}
