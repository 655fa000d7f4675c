package com.norteren.doevstream.feature.home;

public final class SeeAllViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SeeAllViewModel keepFieldType;

  public static String lazyClassKeyName = "com.norteren.doevstream.feature.home.SeeAllViewModel";
}
