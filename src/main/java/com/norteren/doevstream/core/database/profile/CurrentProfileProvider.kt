package com.norteren.doevstream.core.database.profile

import com.norteren.doevstream.core.database.datastore.AppPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * The watch profile the app works for. Every profile-scoped table is read and written under this
 * id; null means no profile is picked yet.
 */
class CurrentProfileProvider(private val prefs: AppPreferences) {
    /** Emits the id on each profile switch, and null once the choice is cleared. */
    fun flow(): Flow<String?> = prefs.activeProfileId

    suspend fun currentId(): String? = prefs.activeProfileId.first()
}
