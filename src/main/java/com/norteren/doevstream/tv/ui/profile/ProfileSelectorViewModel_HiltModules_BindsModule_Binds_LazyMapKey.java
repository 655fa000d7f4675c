/*
 * Holds ProfileSelectorViewModel's class name as a string key, and the keepFieldType field keeps
 * that class referenced by type.
 */
package com.norteren.doevstream.tv.ui.profile;

public final class ProfileSelectorViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
    public static String lazyClassKeyName = "com.norteren.doevstream.tv.ui.profile.ProfileSelectorViewModel";

    static ProfileSelectorViewModel keepFieldType;
}
