/*
 * Holds TvDeepLinkViewModel's fully qualified class name as a key string, next to a field of that
 * type.
 */
package com.norteren.doevstream.tv.util;

public final class TvDeepLinkViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TvDeepLinkViewModel keepFieldType;

  public static String lazyClassKeyName = "com.norteren.doevstream.tv.util.TvDeepLinkViewModel";
}
