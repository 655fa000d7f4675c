/*
 * Pairs the fully qualified VpnViewModel class name, kept as a string key, with a field of that
 * type.
 */
package com.norteren.doevstream.feature.vpn.ui;

public final class VpnViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.norteren.doevstream.feature.vpn.ui.VpnViewModel";

  static VpnViewModel keepFieldType;
}
