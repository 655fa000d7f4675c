package com.norteren.doevstream.feature.updater

import android.content.Context
import android.content.SharedPreferences

/**
 * Updater state that has to survive an app kill: which version the user snoozed, until when,
 * and the time of the last check. Plain SharedPreferences.
 */
class UpdateStore(context: Context) {
    /**
     * Private prefs file, separate from other app settings, so clearing it resets only the
     * updater.
     */
    private val sp = context.getSharedPreferences("app_update", Context.MODE_PRIVATE)

    /**
     * 0 until the first write, meaning no check has been recorded yet.
     */
    var lastCheckAt: Long
        get() = sp.getLong("last_check_at", 0L)
        set(v) = sp.edit().putLong("last_check_at", v).apply()

    val snoozedUntil: Long get() = sp.getLong("snoozed_until", 0L)
    val snoozedVersionCode: Int get() = sp.getInt("snoozed_version", 0)

    /**
     * Both keys go in one edit, so version and deadline never disagree. apply() writes to disk
     * asynchronously.
     */
    fun snooze(versionCode: Int, until: Long) = sp.edit()
        .putInt("snoozed_version", versionCode)
        .putLong("snoozed_until", until)
        .apply()
}
