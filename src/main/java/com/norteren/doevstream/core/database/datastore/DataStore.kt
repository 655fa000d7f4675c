package com.norteren.doevstream.core.database.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The one preferences file of the app (files/datastore/app_preferences.preferences_pb).
 */
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "app_preferences")
