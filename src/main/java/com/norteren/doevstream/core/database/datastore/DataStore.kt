package com.norteren.doevstream.core.database.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import java.util.WeakHashMap

/** One store per application object; the value holds only the file, so a dropped app frees its entry. */
private val stores = WeakHashMap<Context, DataStore<Preferences>>()

/**
 * The one preferences file of the app (files/datastore/app_preferences.preferences_pb).
 */
internal val Context.dataStore: DataStore<Preferences>
    get() = applicationContext.let { app ->
        synchronized(stores) {
            stores.getOrPut(app) {
                val file = app.preferencesDataStoreFile("app_preferences")
                PreferenceDataStoreFactory.create { file }
            }
        }
    }
