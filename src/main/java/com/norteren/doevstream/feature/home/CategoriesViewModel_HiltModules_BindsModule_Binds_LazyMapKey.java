/*
 * Ties CategoriesViewModel to its fully qualified class name, kept as a string key.
 */
package com.norteren.doevstream.feature.home;

public final class CategoriesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static CategoriesViewModel keepFieldType;

  public static String lazyClassKeyName = "com.norteren.doevstream.feature.home.CategoriesViewModel";
}
