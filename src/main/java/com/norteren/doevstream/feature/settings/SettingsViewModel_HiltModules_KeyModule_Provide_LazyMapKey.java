/*
 * Holds SettingsViewModel as a static field type and its class name as a string key.
 */
package com.norteren.doevstream.feature.settings;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.norteren.doevstream.feature.settings.SettingsViewModel";
}
