/*
 * Turns a database provider into WatchPositionDao instances for Dagger: each get() resolves
 * dbProvider and passes the database through provideWatchPositionDao to the module.
 */
package com.norteren.doevstream.core.database.di;

import com.norteren.doevstream.core.database.DoevDatabase;
import com.norteren.doevstream.core.database.dao.WatchPositionDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideWatchPositionDaoFactory implements Factory<WatchPositionDao> {
  private final Provider<DoevDatabase> dbProvider;

  private DatabaseModule_ProvideWatchPositionDaoFactory(Provider<DoevDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public WatchPositionDao get() {
    // Each call re-runs the module method; no DAO is remembered here.
    return provideWatchPositionDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideWatchPositionDaoFactory create(Provider<DoevDatabase> dbProvider) {
    return new DatabaseModule_ProvideWatchPositionDaoFactory(dbProvider);
  }

  public static WatchPositionDao provideWatchPositionDao(DoevDatabase db) {
    WatchPositionDao dao = DatabaseModule.INSTANCE.provideWatchPositionDao(db);
    // Throws NullPointerException on a null DAO, so consumers of watch positions never receive
    // null.
    Preconditions.checkNotNullFromProvides(dao);
    return dao;
  }
}
