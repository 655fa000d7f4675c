/*
 * Wraps DatabaseModule.provideContentRatingCacheDao as a Dagger Factory: the instance form reads
 * the database from dbProvider when get() runs, while the static form can be called directly with
 * a database already in hand.
 */
package com.norteren.doevstream.core.database.di;

import com.norteren.doevstream.core.database.DoevDatabase;
import com.norteren.doevstream.core.database.dao.ContentRatingCacheDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideContentRatingCacheDaoFactory implements Factory<ContentRatingCacheDao> {
  /**
   * Held unresolved until get() runs, so constructing the factory does not touch the database.
   */
  private final Provider<DoevDatabase> dbProvider;

  private DatabaseModule_ProvideContentRatingCacheDaoFactory(Provider<DoevDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ContentRatingCacheDao get() {
    return provideContentRatingCacheDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideContentRatingCacheDaoFactory create(Provider<DoevDatabase> dbProvider) {
    return new DatabaseModule_ProvideContentRatingCacheDaoFactory(dbProvider);
  }

  public static ContentRatingCacheDao provideContentRatingCacheDao(DoevDatabase db) {
    ContentRatingCacheDao dao = DatabaseModule.INSTANCE.provideContentRatingCacheDao(db);
    // A null result stops here with NullPointerException rather than being injected.
    Preconditions.checkNotNullFromProvides(dao);
    return dao;
  }
}
