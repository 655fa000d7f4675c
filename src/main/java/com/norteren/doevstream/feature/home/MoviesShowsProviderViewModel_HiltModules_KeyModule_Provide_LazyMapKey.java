/*
 * The key module's counterpart: the same class-name string beside a static
 * MoviesShowsProviderViewModel field.
 */
package com.norteren.doevstream.feature.home;

public final class MoviesShowsProviderViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static MoviesShowsProviderViewModel keepFieldType;

  public static String lazyClassKeyName = "com.norteren.doevstream.feature.home.MoviesShowsProviderViewModel";
}
