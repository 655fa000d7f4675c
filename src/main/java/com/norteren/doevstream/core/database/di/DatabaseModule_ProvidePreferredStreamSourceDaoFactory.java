/*
 * Connects Dagger to DatabaseModule.providePreferredStreamSourceDao: get() takes the database from
 * dbProvider and passes it to the static method, which returns the module's DAO once it has passed
 * a null check.
 */
package com.norteren.doevstream.core.database.di;

import com.norteren.doevstream.core.database.DoevDatabase;
import com.norteren.doevstream.core.database.dao.PreferredStreamSourceDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvidePreferredStreamSourceDaoFactory implements Factory<PreferredStreamSourceDao> {
  private final Provider<DoevDatabase> dbProvider;

  private DatabaseModule_ProvidePreferredStreamSourceDaoFactory(Provider<DoevDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public PreferredStreamSourceDao get() {
    // Nothing is cached, so two calls run the module method twice; any sharing comes from the
    // database and its provider.
    return providePreferredStreamSourceDao(dbProvider.get());
  }

  public static DatabaseModule_ProvidePreferredStreamSourceDaoFactory create(Provider<DoevDatabase> dbProvider) {
    return new DatabaseModule_ProvidePreferredStreamSourceDaoFactory(dbProvider);
  }

  public static PreferredStreamSourceDao providePreferredStreamSourceDao(DoevDatabase db) {
    PreferredStreamSourceDao dao = DatabaseModule.INSTANCE.providePreferredStreamSourceDao(db);
    Preconditions.checkNotNullFromProvides(dao);
    return dao;
  }
}
