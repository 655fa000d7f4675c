package com.norteren.doevstream.tv.ui.search;

// Holds the fully qualified view model class name used as the lazy key-set key.
public final class TvSearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.norteren.doevstream.tv.ui.search.TvSearchViewModel";

  static TvSearchViewModel keepFieldType;
}
