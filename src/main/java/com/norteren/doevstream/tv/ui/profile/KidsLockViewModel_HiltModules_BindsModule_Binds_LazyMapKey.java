/*
 * Records KidsLockViewModel's class name as a string key, and the keepFieldType field keeps a
 * typed reference to that class.
 */
package com.norteren.doevstream.tv.ui.profile;

public final class KidsLockViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
    public static String lazyClassKeyName = "com.norteren.doevstream.tv.ui.profile.KidsLockViewModel";

    static KidsLockViewModel keepFieldType;
}
