/*
 * Same pairing as the binds-module holder: LegalViewModel's qualified name as a key, plus a typed
 * field.
 */
package com.norteren.doevstream.feature.settings.legal;

public final class LegalViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static LegalViewModel keepFieldType;

  public static String lazyClassKeyName = "com.norteren.doevstream.feature.settings.legal.LegalViewModel";
}
