/*
 * Provides WatchHistoryDao to the Dagger graph by resolving dbProvider inside get() and forwarding
 * the database to DatabaseModule.provideWatchHistoryDao through the static method below.
 */
package com.norteren.doevstream.core.database.di;

import com.norteren.doevstream.core.database.DoevDatabase;
import com.norteren.doevstream.core.database.dao.WatchHistoryDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideWatchHistoryDaoFactory implements Factory<WatchHistoryDao> {
  /**
   * Unresolved until get(), so building the factory does not ask for the database.
   */
  private final Provider<DoevDatabase> dbProvider;

  private DatabaseModule_ProvideWatchHistoryDaoFactory(Provider<DoevDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public WatchHistoryDao get() {
    return provideWatchHistoryDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideWatchHistoryDaoFactory create(Provider<DoevDatabase> dbProvider) {
    return new DatabaseModule_ProvideWatchHistoryDaoFactory(dbProvider);
  }

  /**
   * Can be called directly with a database, skipping the provider, and applies the same null
   * check.
   */
  public static WatchHistoryDao provideWatchHistoryDao(DoevDatabase db) {
    WatchHistoryDao dao = DatabaseModule.INSTANCE.provideWatchHistoryDao(db);
    Preconditions.checkNotNullFromProvides(dao);
    return dao;
  }
}
