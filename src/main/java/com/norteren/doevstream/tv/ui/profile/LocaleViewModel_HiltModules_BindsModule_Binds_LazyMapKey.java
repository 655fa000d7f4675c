/*
 * Holds LocaleViewModel's class name as a string key, with keepFieldType keeping that class
 * referenced.
 */
package com.norteren.doevstream.tv.ui.profile;

public final class LocaleViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
    public static String lazyClassKeyName = "com.norteren.doevstream.tv.ui.profile.LocaleViewModel";

    static LocaleViewModel keepFieldType;
}
