package com.norteren.doevstream.feature.home

import android.content.Context
import android.content.SharedPreferences

/**
 * Returns Trakt keys whose merged value differs, including keys that merged maps to null.
 */
fun showsChangedOnTrakt(trakt: Map<String, String?>, merged: (String) -> String?): List<String> =
    trakt.filter { (key, value) -> value != null && merged(key) != value }.keys.toList()

/**
 * The Trakt stamps (last-watched times) this device last synced, per profile and key (a show id,
 * or `movie:<id>`), so an unchanged title is not fetched again. Kept in SharedPreferences.
 */
class TraktSyncMarks(context: Context) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("trakt_sync_marks", Context.MODE_PRIVATE)

    fun get(profileId: String, key: String): String? = prefs.getString(prefKey(profileId, key), null)

    fun putAll(profileId: String, marks: Map<String, String>) {
        if (marks.isEmpty()) return
        prefs.edit().apply { marks.forEach { (key, value) -> putString(prefKey(profileId, key), value) } }.apply()
    }

    private fun prefKey(profileId: String, key: String) = "$profileId|$key"
}
