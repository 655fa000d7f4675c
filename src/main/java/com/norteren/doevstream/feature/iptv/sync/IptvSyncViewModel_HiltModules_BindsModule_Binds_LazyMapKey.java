/*
 * lazyClassKeyName holds the fully qualified IptvSyncViewModel class name as a String key, and
 * keepFieldType ties this class to that type.
 */
package com.norteren.doevstream.feature.iptv.sync;

public final class IptvSyncViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName =
      "com.norteren.doevstream.feature.iptv.sync.IptvSyncViewModel";

  static IptvSyncViewModel keepFieldType;
}
