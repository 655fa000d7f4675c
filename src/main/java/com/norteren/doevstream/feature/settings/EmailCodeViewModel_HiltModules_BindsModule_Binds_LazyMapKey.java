/*
 * Pairs a static field typed as the view model with that view model's fully qualified class name.
 */
package com.norteren.doevstream.feature.settings;

public final class EmailCodeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static EmailCodeViewModel keepFieldType;

  public static String lazyClassKeyName = "com.norteren.doevstream.feature.settings.EmailCodeViewModel";
}
