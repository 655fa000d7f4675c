/*
 * Checks that LiveTabViewModel's showLiveTvTab follows both the show-tab preference and whether
 * the active profile is a kids profile. An adult profile and a kids profile are created through
 * WatchProfileRepository on the StandIn server. The preference and the active profile id are then
 * changed in turn, and the flag is polled with eventually after each change. The test also checks
 * KidsMode.isActive for both profile ids against the observed profile list.
 */
package com.norteren.doevstream.feature.livetv

import androidx.room.Room
import com.norteren.doevstream.core.database.DoevDatabase
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.SyncQueueRepository
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class LiveTabViewModelTest {

    private val app = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, DoevDatabase::class.java).allowMainThreadQueries().build()

    @After
    fun close() {
        db.close()
    }

    @Test
    fun theLiveTabShowsOnlyWithTheSettingOnForAProfileThatIsNotAKid() = runBlocking {
        StandIn.start().use { server ->
            val supabase = signedInSupabase(server)
            val prefs = AppPreferences(app)
            val auth = AuthRepository(supabase, db.searchHistoryDao(), prefs)
            val profiles = WatchProfileRepository(supabase, auth, SyncQueueRepository(db.pendingSyncOpDao(), supabase, auth))
            val ana = profiles.create("Ana").getOrThrow()
            val kid = profiles.create("Leo", isKids = true, kidsAge = 7).getOrThrow()
            // The profiles are listed before the view model is built, and observeAll is read below
            // for both created ids.
            profiles.list().getOrThrow()
            prefs.setActiveProfileId(ana.id)
            val tab = LiveTabViewModel(prefs, profiles)

            prefs.setShowLiveTvTab(false)
            eventually { !tab.showLiveTvTab.value }
            prefs.setShowLiveTvTab(true)
            eventually { tab.showLiveTvTab.value }
            // Switching to the kids profile hides the tab even though the setting is still on.
            prefs.setActiveProfileId(kid.id)
            eventually { !tab.showLiveTvTab.value }
            assertTrue(com.norteren.doevstream.core.common.KidsMode.isActive(kid.id, profiles.observeAll().value))
            assertFalse(com.norteren.doevstream.core.common.KidsMode.isActive(ana.id, profiles.observeAll().value))
            supabase.close()
        }
    }
}
