/*
 * Keeps DetailViewModel's qualified class name as a string key, beside a field of that type.
 */
package com.norteren.doevstream.feature.detail;

public final class DetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DetailViewModel keepFieldType;

  public static String lazyClassKeyName = "com.norteren.doevstream.feature.detail.DetailViewModel";
}
