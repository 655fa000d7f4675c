/*
 * Keeps WelcomeViewModel as a static field type next to its class name string key.
 */
package com.norteren.doevstream.feature.settings;

public final class WelcomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static WelcomeViewModel keepFieldType;

  public static String lazyClassKeyName = "com.norteren.doevstream.feature.settings.WelcomeViewModel";
}
