/*
 * lazyClassKeyName holds the fully qualified IptvSettingsViewModel class name as a String key, and
 * keepFieldType ties this class to that type.
 */
package com.norteren.doevstream.feature.iptv.ui;

public final class IptvSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName =
      "com.norteren.doevstream.feature.iptv.ui.IptvSettingsViewModel";

  static IptvSettingsViewModel keepFieldType;
}
