/*
 * Stores TvBillboardTrailerViewModel's fully qualified class name as a public static string,
 * alongside a static field of that type.
 */
package com.norteren.doevstream.tv.ui.home;

public final class TvBillboardTrailerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.norteren.doevstream.tv.ui.home.TvBillboardTrailerViewModel";

  static TvBillboardTrailerViewModel keepFieldType;
}
