/*
 * Supplies CatalogCacheDao to the Dagger graph by asking dbProvider for the database on every
 * get() and handing it to DatabaseModule.provideCatalogCacheDao.
 */
package com.norteren.doevstream.core.database.di;

import com.norteren.doevstream.core.database.DoevDatabase;
import com.norteren.doevstream.core.database.dao.CatalogCacheDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideCatalogCacheDaoFactory implements Factory<CatalogCacheDao> {
  private final Provider<DoevDatabase> dbProvider;

  private DatabaseModule_ProvideCatalogCacheDaoFactory(Provider<DoevDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CatalogCacheDao get() {
    // Nothing is cached here: each call repeats the lookup, and whether the database is reused
    // depends on how dbProvider is scoped.
    return provideCatalogCacheDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideCatalogCacheDaoFactory create(Provider<DoevDatabase> dbProvider) {
    // The constructor is private, so this is the only way to build the factory.
    return new DatabaseModule_ProvideCatalogCacheDaoFactory(dbProvider);
  }

  public static CatalogCacheDao provideCatalogCacheDao(DoevDatabase db) {
    CatalogCacheDao dao = DatabaseModule.INSTANCE.provideCatalogCacheDao(db);
    Preconditions.checkNotNullFromProvides(dao);
    return dao;
  }
}
