/*
 * Dagger Factory for SearchHistoryDao: it keeps a provider of the database and, on each get(),
 * resolves it and hands it to the static method that calls DatabaseModule.
 */
package com.norteren.doevstream.core.database.di;

import com.norteren.doevstream.core.database.DoevDatabase;
import com.norteren.doevstream.core.database.dao.SearchHistoryDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideSearchHistoryDaoFactory implements Factory<SearchHistoryDao> {
  private final Provider<DoevDatabase> dbProvider;

  private DatabaseModule_ProvideSearchHistoryDaoFactory(Provider<DoevDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public SearchHistoryDao get() {
    return provideSearchHistoryDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideSearchHistoryDaoFactory create(Provider<DoevDatabase> dbProvider) {
    // The only way in, as the constructor is private.
    return new DatabaseModule_ProvideSearchHistoryDaoFactory(dbProvider);
  }

  public static SearchHistoryDao provideSearchHistoryDao(DoevDatabase db) {
    SearchHistoryDao dao = DatabaseModule.INSTANCE.provideSearchHistoryDao(db);
    // Fails with NullPointerException if the module returns null, instead of passing it on to an
    // injected class.
    Preconditions.checkNotNullFromProvides(dao);
    return dao;
  }
}
