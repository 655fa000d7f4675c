/*
 * lazyClassKeyName holds the fully qualified IptvViewModel class name as a String key, and
 * keepFieldType ties this class to that type.
 */
package com.norteren.doevstream.feature.iptv.ui;

public final class IptvViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName =
      "com.norteren.doevstream.feature.iptv.ui.IptvViewModel";

  static IptvViewModel keepFieldType;
}
