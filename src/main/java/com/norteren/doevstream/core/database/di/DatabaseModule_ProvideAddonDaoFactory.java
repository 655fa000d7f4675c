/*
 * Lets Dagger obtain an AddonDao on demand: get() pulls the database from the held provider and
 * passes it to the static provideAddonDao, which forwards to DatabaseModule.
 */
package com.norteren.doevstream.core.database.di;

import com.norteren.doevstream.core.database.DoevDatabase;
import com.norteren.doevstream.core.database.dao.AddonDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideAddonDaoFactory implements Factory<AddonDao> {
  private final Provider<DoevDatabase> dbProvider;

  private DatabaseModule_ProvideAddonDaoFactory(Provider<DoevDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public AddonDao get() {
    return provideAddonDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideAddonDaoFactory create(Provider<DoevDatabase> dbProvider) {
    return new DatabaseModule_ProvideAddonDaoFactory(dbProvider);
  }

  public static AddonDao provideAddonDao(DoevDatabase db) {
    AddonDao dao = DatabaseModule.INSTANCE.provideAddonDao(db);
    // Throws NullPointerException if the module method returns null, so a null DAO never reaches
    // an injected class.
    Preconditions.checkNotNullFromProvides(dao);
    return dao;
  }
}
