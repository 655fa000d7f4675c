package com.norteren.doevstream.feature.livetv

import androidx.room.Room
import com.norteren.doevstream.core.database.DoevDatabase
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.network.di.NetworkModule
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.SyncQueueRepository
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.feature.home.CatalogRepository
import com.norteren.doevstream.feature.home.LiveChannelPlayability
import com.norteren.doevstream.feature.livetv.catalog.LiveCatalogRepository
import com.norteren.doevstream.feature.livetv.marks.LiveMarksRepository
import com.norteren.doevstream.feature.livetv.youtube.YouTubeLiveRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class LiveGuideViewModelTest {

    private val app = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, DoevDatabase::class.java).allowMainThreadQueries().build()

    @After
    fun close() {
        db.close()
    }

    /** The guide's view model as the app's DI builds it, against the stand-in. */
    private fun withGuide(block: suspend (LiveGuideViewModel) -> Unit) = runBlocking {
        StandIn.start().use { server ->
            val supabase = signedInSupabase(server)
            val prefs = AppPreferences(app)
            prefs.setActiveProfileId("guide-profile")
            val auth = AuthRepository(supabase, db.searchHistoryDao(), prefs)
            val gson = NetworkModule.provideGson()
            val stremio = NetworkModule.provideStremioService(
                NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor()), gson,
            )
            val catalog = CatalogRepository(db.addonDao(), db.catalogCacheDao(), db.homeRowCacheDao(), db.metaCacheDao(), stremio, gson, CurrentProfileProvider(prefs))
            val vm = LiveGuideViewModel(
                app, LiveCatalogRepository(app), catalog, LiveChannelPlayability(stremio, app),
                LiveMarksRepository(app, prefs, supabase, auth), YouTubeLiveRepository(supabase), stremio, prefs,
                WatchProfileRepository(supabase, auth, SyncQueueRepository(db.pendingSyncOpDao(), supabase, auth)),
            )
            block(vm)
            vm.playback.release()
            supabase.close()
        }
    }

    @Test
    fun theGuideListsSourcesTheirGroupsAndTheSelectedGroupsChannels() = withGuide { vm ->
        eventually { vm.sources.value.any { it.key == "free" } }
        assertEquals(listOf("favorites", "recents", "free"), vm.sources.value.take(3).map { it.key })
        val free = vm.sources.value.first { it.key == "free" }
        assertEquals(listOf("news", "music", "nature", "space", "citycams"), free.groups.map { it.key })
        assertEquals("Music", free.groups[1].title)

        vm.selectSource("free", "music")
        eventually { vm.channels.value.isNotEmpty() && vm.channels.value.all { it.groupKey == "music" } }
        vm.selectGroup(null)
        eventually { vm.channels.value.map { it.groupKey }.toSet().size == free.groups.size }
        assertTrue(vm.channels.value.all { it.payload is ChannelPayload.YouTube })
    }

    @Test
    fun aPremiumChannelOpensItsUnlockPageInsteadOfPlaying() = withGuide { vm ->
        val unlock = "https://streams.addon.example/unlock/standin-live-premium"
        val premium = LiveChannel(
            LiveKeys.addonChannel("standin", "tv", "standin-live-premium"), "Stand-in Premium", LiveKeys.addon("standin"),
            LiveGuideViewModel.PREMIUM_GROUP, "Stand-in Streams",
            ChannelPayload.Addon("standin", "https://streams.addon.example", "tv", "standin-live-premium", unlock),
        )
        val opened = mutableListOf<String>()
        assertFalse(vm.open(premium) { opened += it })
        assertEquals(listOf(unlock), opened)
        assertEquals(NowPlaying.None, vm.nowPlaying.value)
        // Stepping through channels never lands on a locked one.
        assertEquals(null, vm.step(listOf(premium), 1))
    }
}
