/*
 * Keeps AddonManagerViewModel's qualified class name as a string key, beside a field of that type.
 */
package com.norteren.doevstream.feature.addons;

public final class AddonManagerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AddonManagerViewModel keepFieldType;

  public static String lazyClassKeyName = "com.norteren.doevstream.feature.addons.AddonManagerViewModel";
}
