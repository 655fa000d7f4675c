/*
 * Stores UpdateViewModel's qualified class name as a string, along with a static field of that
 * type.
 */
package com.norteren.doevstream.feature.updater;

public final class UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static UpdateViewModel keepFieldType;

  public static String lazyClassKeyName = "com.norteren.doevstream.feature.updater.UpdateViewModel";
}
