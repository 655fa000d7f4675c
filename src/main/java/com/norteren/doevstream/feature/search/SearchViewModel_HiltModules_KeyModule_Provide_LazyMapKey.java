/*
 * Keeps SearchViewModel's fully qualified class name as a public string, plus a static field of
 * that type.
 */
package com.norteren.doevstream.feature.search;

public final class SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SearchViewModel keepFieldType;

  public static String lazyClassKeyName = "com.norteren.doevstream.feature.search.SearchViewModel";
}
