/*
 * Builds LiveCatalogRepository from one Context provider. create stores the provider, and each get
 * fetches the context, casts it and passes it to newInstance, which calls the constructor
 * directly.
 */
package com.norteren.doevstream.feature.livetv.catalog;

import android.content.Context;

import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class LiveCatalogRepository_Factory implements Provider {
  private final Provider contextProvider;

  private LiveCatalogRepository_Factory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LiveCatalogRepository get() {
    // Each call builds a new repository, because this factory caches nothing.
    return newInstance((Context) contextProvider.get());
  }

  public static LiveCatalogRepository_Factory create(Provider contextProvider) {
    return new LiveCatalogRepository_Factory(contextProvider);
  }

  public static LiveCatalogRepository newInstance(Context context) {
    return new LiveCatalogRepository(context);
  }
}
