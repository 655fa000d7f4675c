/*
 * Produces the IptvDatabase from an Android Context: get() takes the Context from contextProvider,
 * delegates construction to IptvDatabaseModule's shared INSTANCE, and returns the result only
 * after a null check.
 */
package com.norteren.doevstream.feature.iptv.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class IptvDatabaseModule_ProvideIptvDatabaseFactory implements Factory {
  private final Factory contextProvider;

  private IptvDatabaseModule_ProvideIptvDatabaseFactory(Factory contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public IptvDatabase get() {
    return provideIptvDatabase((Context) contextProvider.get());
  }

  public static IptvDatabaseModule_ProvideIptvDatabaseFactory create(
      Factory contextProvider) {
    return new IptvDatabaseModule_ProvideIptvDatabaseFactory(contextProvider);
  }

  public static IptvDatabase provideIptvDatabase(Context context) {
    // Whether this opens a new database or returns an existing one is up to IptvDatabaseModule;
    // this factory adds no caching of its own.
    IptvDatabase database = IptvDatabaseModule.INSTANCE.provideIptvDatabase(context);
    Preconditions.checkNotNullFromProvides(database);
    return database;
  }
}
