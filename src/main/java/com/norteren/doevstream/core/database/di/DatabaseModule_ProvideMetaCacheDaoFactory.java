/*
 * Bridges Dagger to DatabaseModule.provideMetaCacheDao: the factory keeps a provider of the
 * database and, on get(), resolves it and returns the module's MetaCacheDao after a null check.
 */
package com.norteren.doevstream.core.database.di;

import com.norteren.doevstream.core.database.DoevDatabase;
import com.norteren.doevstream.core.database.dao.MetaCacheDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideMetaCacheDaoFactory implements Factory<MetaCacheDao> {
  private final Provider<DoevDatabase> dbProvider;

  private DatabaseModule_ProvideMetaCacheDaoFactory(Provider<DoevDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public MetaCacheDao get() {
    return provideMetaCacheDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideMetaCacheDaoFactory create(Provider<DoevDatabase> dbProvider) {
    return new DatabaseModule_ProvideMetaCacheDaoFactory(dbProvider);
  }

  /**
   * Static, so callers already holding a database can skip the factory object; it still applies
   * the same null check.
   */
  public static MetaCacheDao provideMetaCacheDao(DoevDatabase db) {
    MetaCacheDao dao = DatabaseModule.INSTANCE.provideMetaCacheDao(db);
    Preconditions.checkNotNullFromProvides(dao);
    return dao;
  }
}
