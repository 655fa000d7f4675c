/*
 * Keeps InstallAddonViewModel's qualified class name as a string key, beside a field of that type.
 */
package com.norteren.doevstream.feature.addons;

public final class InstallAddonViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static InstallAddonViewModel keepFieldType;

  public static String lazyClassKeyName = "com.norteren.doevstream.feature.addons.InstallAddonViewModel";
}
