package com.norteren.doevstream.tv.ui;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class TvDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Fully qualified class name kept as a string; it must be updated if TvDetailViewModel is
  // renamed or moved.
  public static String lazyClassKeyName = "com.norteren.doevstream.tv.ui.TvDetailViewModel";

  // Only references the view model type; never assigned
  static TvDetailViewModel keepFieldType;
}
