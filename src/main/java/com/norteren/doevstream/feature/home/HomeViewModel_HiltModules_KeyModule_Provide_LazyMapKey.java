/*
 * Keeps HomeViewModel's type in a static field beside its class-name string key.
 */
package com.norteren.doevstream.feature.home;

public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static HomeViewModel keepFieldType;

  public static String lazyClassKeyName = "com.norteren.doevstream.feature.home.HomeViewModel";
}
