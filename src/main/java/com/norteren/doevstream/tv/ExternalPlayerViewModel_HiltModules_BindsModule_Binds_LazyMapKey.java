/*
 * Pairs the fully qualified ExternalPlayerViewModel class name, kept as a string key, with a field
 * of that type.
 */
package com.norteren.doevstream.tv;

public final class ExternalPlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.norteren.doevstream.tv.ExternalPlayerViewModel";

  static ExternalPlayerViewModel keepFieldType;
}
