package com.norteren.doevstream.tv.ui.account;

// Holds the fully qualified view model class name used as the lazy key-set key.
public final class TvDevicesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.norteren.doevstream.tv.ui.account.TvDevicesViewModel";

  static TvDevicesViewModel keepFieldType;
}
