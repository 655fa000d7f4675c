package com.norteren.doevstream.tv.ui;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class TvDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Holds the same class-name string as the BindsModule key; both must match TvDetailViewModel's
  // fully qualified name.
  public static String lazyClassKeyName = "com.norteren.doevstream.tv.ui.TvDetailViewModel";

  // Only references the view model type; never assigned
  static TvDetailViewModel keepFieldType;
}
