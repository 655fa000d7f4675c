/*
 * Supplies the IptvDao by fetching an IptvDatabase from dbProvider on each get() and handing it to
 * the module's provideIptvDao, which does the actual lookup.
 */
package com.norteren.doevstream.feature.iptv.data;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class IptvDatabaseModule_ProvideIptvDaoFactory implements Factory {
  private final Factory dbProvider;

  private IptvDatabaseModule_ProvideIptvDaoFactory(Factory dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public IptvDao get() {
    return provideIptvDao((IptvDatabase) dbProvider.get());
  }

  public static IptvDatabaseModule_ProvideIptvDaoFactory create(
      Factory dbProvider) {
    return new IptvDatabaseModule_ProvideIptvDaoFactory(dbProvider);
  }

  public static IptvDao provideIptvDao(IptvDatabase db) {
    IptvDao dao = IptvDatabaseModule.INSTANCE.provideIptvDao(db);
    // A null from the module method throws NullPointerException here, so it never reaches an
    // injection site.
    Preconditions.checkNotNullFromProvides(dao);
    return dao;
  }
}
