/*
 * Repeats MyStuffAddonsViewModel's fully qualified class name as a public static string, with a
 * static field of that type.
 */
package com.norteren.doevstream.tv.ui.home;

public final class MyStuffAddonsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.norteren.doevstream.tv.ui.home.MyStuffAddonsViewModel";

  static MyStuffAddonsViewModel keepFieldType;
}
