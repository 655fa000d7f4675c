/*
 * Provides MyListDao to Dagger: get() resolves dbProvider and routes the database through
 * provideMyListDao, which calls the module method.
 */
package com.norteren.doevstream.core.database.di;

import com.norteren.doevstream.core.database.DoevDatabase;
import com.norteren.doevstream.core.database.dao.MyListDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideMyListDaoFactory implements Factory<MyListDao> {
  private final Provider<DoevDatabase> dbProvider;

  private DatabaseModule_ProvideMyListDaoFactory(Provider<DoevDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public MyListDao get() {
    return provideMyListDao(dbProvider.get());
  }

  /**
   * The private constructor makes create the only way to get a factory.
   */
  public static DatabaseModule_ProvideMyListDaoFactory create(Provider<DoevDatabase> dbProvider) {
    return new DatabaseModule_ProvideMyListDaoFactory(dbProvider);
  }

  public static MyListDao provideMyListDao(DoevDatabase db) {
    MyListDao dao = DatabaseModule.INSTANCE.provideMyListDao(db);
    // checkNotNullFromProvides throws NullPointerException when the module returns null, so an
    // injected MyListDao is never null.
    Preconditions.checkNotNullFromProvides(dao);
    return dao;
  }
}
