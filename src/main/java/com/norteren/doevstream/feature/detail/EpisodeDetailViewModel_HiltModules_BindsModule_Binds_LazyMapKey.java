/*
 * Keeps EpisodeDetailViewModel's qualified class name as a string key, beside a field of that
 * type.
 */
package com.norteren.doevstream.feature.detail;

public final class EpisodeDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static EpisodeDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "com.norteren.doevstream.feature.detail.EpisodeDetailViewModel";
}
