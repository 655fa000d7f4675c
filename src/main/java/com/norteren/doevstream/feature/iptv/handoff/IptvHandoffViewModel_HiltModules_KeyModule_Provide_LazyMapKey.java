/*
 * Gives the KeyModule's provide entry the same class-name key as the binds entry.
 */
package com.norteren.doevstream.feature.iptv.handoff;

public final class IptvHandoffViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static IptvHandoffViewModel keepFieldType;

  public static String lazyClassKeyName = "com.norteren.doevstream.feature.iptv.handoff.IptvHandoffViewModel";
}
