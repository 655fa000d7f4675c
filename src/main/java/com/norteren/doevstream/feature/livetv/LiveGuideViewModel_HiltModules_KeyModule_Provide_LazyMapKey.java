/*
 * Stores LiveGuideViewModel's qualified class name as a string map key, with a typed reference
 * field.
 */
package com.norteren.doevstream.feature.livetv;

public final class LiveGuideViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static LiveGuideViewModel keepFieldType;

  public static String lazyClassKeyName = "com.norteren.doevstream.feature.livetv.LiveGuideViewModel";
}
