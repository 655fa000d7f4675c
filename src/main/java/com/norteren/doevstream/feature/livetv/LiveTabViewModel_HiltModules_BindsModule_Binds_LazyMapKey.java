/*
 * Stores LiveTabViewModel's qualified class name as a string map key, with a typed field.
 */
package com.norteren.doevstream.feature.livetv;

public final class LiveTabViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static LiveTabViewModel keepFieldType;

  public static String lazyClassKeyName = "com.norteren.doevstream.feature.livetv.LiveTabViewModel";
}
