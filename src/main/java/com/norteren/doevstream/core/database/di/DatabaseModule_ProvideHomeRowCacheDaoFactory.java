/*
 * Dagger Factory that turns a database provider into HomeRowCacheDao instances: get() resolves
 * dbProvider, then the static method calls DatabaseModule.provideHomeRowCacheDao and checks the
 * result for null.
 */
package com.norteren.doevstream.core.database.di;

import com.norteren.doevstream.core.database.DoevDatabase;
import com.norteren.doevstream.core.database.dao.HomeRowCacheDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideHomeRowCacheDaoFactory implements Factory<HomeRowCacheDao> {
  private final Provider<DoevDatabase> dbProvider;

  private DatabaseModule_ProvideHomeRowCacheDaoFactory(Provider<DoevDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public HomeRowCacheDao get() {
    // Each get() resolves dbProvider again and asks the module afresh; nothing is remembered
    // between calls.
    return provideHomeRowCacheDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideHomeRowCacheDaoFactory create(Provider<DoevDatabase> dbProvider) {
    // Only creation path, as the constructor is private.
    return new DatabaseModule_ProvideHomeRowCacheDaoFactory(dbProvider);
  }

  public static HomeRowCacheDao provideHomeRowCacheDao(DoevDatabase db) {
    HomeRowCacheDao dao = DatabaseModule.INSTANCE.provideHomeRowCacheDao(db);
    Preconditions.checkNotNullFromProvides(dao);
    return dao;
  }
}
