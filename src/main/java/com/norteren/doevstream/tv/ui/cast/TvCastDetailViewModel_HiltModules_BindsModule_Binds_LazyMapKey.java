/*
 * Stores TvCastDetailViewModel's fully qualified class name as a public static string, alongside a
 * static field of that type.
 */
package com.norteren.doevstream.tv.ui.cast;

public final class TvCastDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.norteren.doevstream.tv.ui.cast.TvCastDetailViewModel";

  static TvCastDetailViewModel keepFieldType;
}
