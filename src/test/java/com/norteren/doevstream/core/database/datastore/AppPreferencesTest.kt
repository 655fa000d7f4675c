package com.norteren.doevstream.core.database.datastore

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppPreferencesTest {

    @Test
    fun globalTraktTokenWaitsForAnActiveProfileBeforeMoving() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val prefs = AppPreferences(app)
        // The app's own start-up pass finds nothing to move (given a few seconds to finish); then the
        // store is put back as an old install left it: a global token, not yet migrated.
        withTimeoutOrNull(5_000) { prefs.traktTokensMigrated.first { it } }
        app.dataStore.edit {
            it[stringPreferencesKey("trakt_access_token")] = "old-token"
            it.remove(booleanPreferencesKey("trakt_tokens_migrated"))
        }

        // No profile yet: nothing to move to, so the login must not be given up.
        prefs.migrateGlobalTraktTokenToActiveProfile()
        prefs.setActiveProfileId("p")
        prefs.migrateGlobalTraktTokenToActiveProfile()

        assertEquals("old-token", prefs.traktAccessTokenFor("p").first())
    }
}
