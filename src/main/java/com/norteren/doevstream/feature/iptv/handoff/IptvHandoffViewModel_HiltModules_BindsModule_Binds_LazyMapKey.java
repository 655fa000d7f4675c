/*
 * Carries IptvHandoffViewModel's class name as a string key for the binds entry in the lazy view
 * model map.
 */
package com.norteren.doevstream.feature.iptv.handoff;

public final class IptvHandoffViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static IptvHandoffViewModel keepFieldType;

  public static String lazyClassKeyName = "com.norteren.doevstream.feature.iptv.handoff.IptvHandoffViewModel";
}
