/*
 * Builds AdultViewModel by hand from an in-memory Room database, a signed-in Supabase client,
 * AppPreferences and a CatalogRepository on the real NetworkModule services. The test then flips
 * the show-adult setting and the active profile to check when the Adult tab and its rows appear.
 * ContentPolicy is set up before the test and reset after it. One add-on whose manifest flags
 * adult content is inserted for the adult profile, and its single catalog supplies the one row
 * expected.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.room.Room
import com.norteren.doevstream.core.database.DoevDatabase
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.network.ContentPolicy
import com.norteren.doevstream.core.network.di.NetworkModule
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.SyncQueueRepository
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.feature.home.CatalogRepository
import com.norteren.doevstream.feature.livetv.signedInSupabase
import com.norteren.doevstream.tv.ui.eventually
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class AdultViewModelTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * allowMainThreadQueries lets the test call DAO methods directly from the runBlocking thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(app, DoevDatabase::class.java).allowMainThreadQueries().build()

    @After
    fun close() {
        // ContentPolicy is set through a static init, so resetting it here keeps later tests from
        // inheriting the flags this test turned on.
        ContentPolicy.init(false, false)
        db.close()
    }

    @Test
    fun theAdultTabIsOfferedOnlyWithTheSettingOnForAProfileThatIsNotAKid() = runBlocking {
        // The policy is set before the server, repositories and view model exist, so everything
        // built below sees it.
        ContentPolicy.init(true, false)
        StandIn.start().use { server ->
            val supabase = signedInSupabase(server)
            val prefs = AppPreferences(app)
            val auth = AuthRepository(supabase, db.searchHistoryDao(), prefs)
            val profiles = WatchProfileRepository(supabase, auth, SyncQueueRepository(db.pendingSyncOpDao(), supabase, auth))
            val ana = profiles.create("Ana").getOrThrow()
            val kid = profiles.create("Leo", isKids = true, kidsAge = 7).getOrThrow()
            profiles.list().getOrThrow()
            // The adult profile is made active first; its id is also the add-on's profileId below,
            // so the catalog can find that add-on.
            prefs.setActiveProfileId(ana.id)
            // An add-on whose manifest declares adult content, serving Cinemeta's top movies.
            db.addonDao().insertAddon(
                AddonEntity(
                    id = "org.example.adult", name = "Night Shelf", profileId = ana.id,
                    manifestUrl = "https://v3-cinemeta.strem.io/manifest.json",
                    manifestJson = """{"id":"org.example.adult","version":"1.0.0","name":"Night Shelf","resources":["catalog"],
                        "types":["movie"],"catalogs":[{"type":"movie","id":"top","name":"After Dark"}],"behaviorHints":{"adult":true}}""",
                ),
            )
            val gson = NetworkModule.provideGson()
            val stremio = NetworkModule.provideStremioService(
                NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor()), gson,
            )
            // CurrentProfileProvider reads the same prefs, so the catalog follows every
            // setActiveProfileId call in this test.
            val catalog = CatalogRepository(db.addonDao(), db.catalogCacheDao(), db.homeRowCacheDao(), db.metaCacheDao(), stremio, gson, CurrentProfileProvider(prefs))
            val vm = AdultViewModel(catalog, prefs, profiles)

            // Turning the setting off first fixes the starting value instead of relying on
            // whatever the preference store already holds.
            prefs.setShowAdultContent(false)
            eventually { !vm.showAdultTab.value && vm.adultRows.value.isEmpty() }
            prefs.setShowAdultContent(true)
            eventually { vm.showAdultTab.value && vm.adultRows.value.isNotEmpty() }
            // The row is titled by the catalog's name in the manifest, not by the add-on's name.
            assertEquals(listOf("After Dark"), vm.adultRows.value.map { it.title })
            prefs.setActiveProfileId(kid.id)
            // After the switch to the kids profile, the tab must hide and the rows must empty even
            // though the setting stays on.
            eventually { vm.isKids.value && !vm.showAdultTab.value && vm.adultRows.value.isEmpty() }
            // The client from signedInSupabase is not opened in a use block, so it is closed here
            // by hand.
            supabase.close()
        }
    }
}
