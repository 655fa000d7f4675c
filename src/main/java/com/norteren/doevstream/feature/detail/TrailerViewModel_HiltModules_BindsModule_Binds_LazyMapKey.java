/*
 * Keeps TrailerViewModel's qualified class name as a string key, beside a field of that type.
 */
package com.norteren.doevstream.feature.detail;

public final class TrailerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TrailerViewModel keepFieldType;

  public static String lazyClassKeyName = "com.norteren.doevstream.feature.detail.TrailerViewModel";
}
