/*
 * Stores AdultViewModel's fully qualified class name as a public static string, plus a static
 * field of that type.
 */
package com.norteren.doevstream.tv.ui.home;

public final class AdultViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.norteren.doevstream.tv.ui.home.AdultViewModel";

  static AdultViewModel keepFieldType;
}
