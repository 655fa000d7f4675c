/*
 * Supplies PendingSyncOpDao on request: the factory holds a database provider, resolves it inside
 * get(), and delegates to the static providePendingSyncOpDao.
 */
package com.norteren.doevstream.core.database.di;

import com.norteren.doevstream.core.database.DoevDatabase;
import com.norteren.doevstream.core.database.dao.PendingSyncOpDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvidePendingSyncOpDaoFactory implements Factory<PendingSyncOpDao> {
  /**
   * Kept as a provider so the database is looked up at each get(), not when the factory is made.
   */
  private final Provider<DoevDatabase> dbProvider;

  private DatabaseModule_ProvidePendingSyncOpDaoFactory(Provider<DoevDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public PendingSyncOpDao get() {
    return providePendingSyncOpDao(dbProvider.get());
  }

  public static DatabaseModule_ProvidePendingSyncOpDaoFactory create(Provider<DoevDatabase> dbProvider) {
    return new DatabaseModule_ProvidePendingSyncOpDaoFactory(dbProvider);
  }

  public static PendingSyncOpDao providePendingSyncOpDao(DoevDatabase db) {
    PendingSyncOpDao dao = DatabaseModule.INSTANCE.providePendingSyncOpDao(db);
    // A null DAO from the module ends here with NullPointerException.
    Preconditions.checkNotNullFromProvides(dao);
    return dao;
  }
}
