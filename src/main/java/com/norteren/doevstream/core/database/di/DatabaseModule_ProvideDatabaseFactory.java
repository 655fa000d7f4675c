/*
 * Dagger factory for the database: get() takes a Context from contextProvider and passes it to the
 * static provideDatabase, which calls the module's builder and rejects a null result.
 */
package com.norteren.doevstream.core.database.di;

import android.content.Context;
import com.norteren.doevstream.core.database.DoevDatabase;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideDatabaseFactory implements Factory<DoevDatabase> {
  private final Provider<Context> contextProvider;

  private DatabaseModule_ProvideDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DoevDatabase get() {
    return provideDatabase(contextProvider.get());
  }

  public static DatabaseModule_ProvideDatabaseFactory create(Provider<Context> contextProvider) {
    // Public entry point for the component; the constructor is private.
    return new DatabaseModule_ProvideDatabaseFactory(contextProvider);
  }

  /**
   * Builds a new database on each call; the component keeps the one instance.
   */
  public static DoevDatabase provideDatabase(Context context) {
    DoevDatabase database = DatabaseModule.INSTANCE.provideDatabase(context);
    // Throws NullPointerException on a null result instead of letting it reach the component.
    Preconditions.checkNotNullFromProvides(database);
    return database;
  }
}
