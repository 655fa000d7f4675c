package com.norteren.doevstream.tv.ui.search;

// Holds the fully qualified view model class name used as the lazy map key.
public final class TvSearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.norteren.doevstream.tv.ui.search.TvSearchViewModel";

  /**
   * Never assigned. It exists only so this class keeps a reference to the view model type.
   */
  static TvSearchViewModel keepFieldType;
}
