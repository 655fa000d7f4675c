/*
 * Runs LiveGuideViewModel from start to finish against the StandIn server, an in-memory Room
 * database and a signed-in Supabase client. withGuide wires the view model together by hand, runs
 * a test body, then releases playback and closes the client, and every test runs inside it. The
 * view model's flows update asynchronously, so assertions wait through eventually, which also
 * advances the main looper. The tests cover listing sources and groups, add-on channels that
 * either play or stay locked, falling back across stream links, and the recent mark written to the
 * live_channel_marks table. They also cover the YouTube player found in the fullscreen dialog's
 * WebView.
 */
package com.norteren.doevstream.feature.livetv

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.room.Room
import com.norteren.doevstream.core.database.DoevDatabase
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.network.di.NetworkModule
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.SyncQueueRepository
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.feature.addons.AddonRepository
import com.norteren.doevstream.feature.home.CatalogRepository
import com.norteren.doevstream.feature.home.LiveChannelPlayability
import com.norteren.doevstream.feature.livetv.catalog.LiveCatalogRepository
import com.norteren.doevstream.feature.livetv.marks.LiveMarksRepository
import com.norteren.doevstream.feature.livetv.player.LiveAddonPlayback
import com.norteren.doevstream.feature.livetv.ui.LiveFullscreen
import com.norteren.doevstream.feature.livetv.youtube.Bridge
import com.norteren.doevstream.feature.livetv.youtube.YouTubeLiveRepository
import com.norteren.doevstream.start.Screen
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class LiveGuideViewModelTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A new in-memory database for each test instance. Main-thread queries are allowed because
     * Robolectric runs the test on the main thread. close() shuts it after each test.
     */
    private val db = Room.inMemoryDatabaseBuilder(app, DoevDatabase::class.java).allowMainThreadQueries().build()

    @After
    fun close() {
        db.close()
    }

    /**
     * These three are set inside withGuide so liveAddon and the test bodies can reach the add-on
     * repository, the server log and the Supabase client. They hold usable values only while a
     * withGuide block runs.
     */
    private lateinit var addons: AddonRepository
    private lateinit var server: StandIn
    private lateinit var supabase: SupabaseClient

    /** The guide's view model as the app's DI builds it, against the stand-in. */
    private fun withGuide(block: suspend (LiveGuideViewModel) -> Unit) = runBlocking {
        StandIn.start().use { server ->
            this@LiveGuideViewModelTest.server = server
            supabase = signedInSupabase(server)
            val prefs = AppPreferences(app)
            // A fixed active profile id, so marks written during the test belong to a known
            // profile.
            prefs.setActiveProfileId("guide-profile")
            val auth = AuthRepository(supabase, db.searchHistoryDao(), prefs)
            val gson = NetworkModule.provideGson()
            val stremio = NetworkModule.provideStremioService(
                NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor()), gson,
            )
            addons = AddonRepository(db.addonDao(), stremio, gson, CurrentProfileProvider(prefs))
            val catalog = CatalogRepository(db.addonDao(), db.catalogCacheDao(), db.homeRowCacheDao(), db.metaCacheDao(), stremio, gson, CurrentProfileProvider(prefs))
            val vm = LiveGuideViewModel(
                app, LiveCatalogRepository(app), catalog, LiveChannelPlayability(stremio, app),
                LiveMarksRepository(app, prefs, supabase, auth), YouTubeLiveRepository(supabase), stremio, prefs,
                WatchProfileRepository(supabase, auth, SyncQueueRepository(db.pendingSyncOpDao(), supabase, auth)),
            )
            block(vm)
            // These run after block returns. use stops the server even if block throws.
            vm.playback.release()
            supabase.close()
        }
    }

    /** Installs the stand-in's live-TV add-on and shows its channels in the guide. */
    private suspend fun liveAddon(vm: LiveGuideViewModel): LiveSource {
        // getOrThrow turns a failed install into an immediate test failure instead of a later
        // timeout in eventually.
        addons.install("https://live.addon.example/manifest.json").getOrThrow()
        // The source key is derived from the add-on id, and sources shows it under that key once
        // the install reaches the view model.
        val key = LiveKeys.addon("org.example.standin.live")
        eventually { vm.sources.value.any { it.key == key } }
        vm.selectSource(key)
        // Waits for the loading flag to clear and for channels to be non-empty, because the
        // channel list may still be empty while loading.
        eventually { !vm.sourceLoading.value && vm.channels.value.isNotEmpty() }
        // The source is read from sources only after loading, so the caller sees its groups as
        // they stand then.
        return vm.sources.value.first { it.key == key }
    }

    @Test
    fun theGuideListsSourcesTheirGroupsAndTheSelectedGroupsChannels() = withGuide { vm ->
        eventually { vm.sources.value.any { it.key == "free" } }
        // The first three sources are favorites, then recents, then the bundled free source, in
        // that order.
        assertEquals(listOf("favorites", "recents", "free"), vm.sources.value.take(3).map { it.key })
        val free = vm.sources.value.first { it.key == "free" }
        // The group keys and their order match the ids that LiveCatalogRepositoryTest reads from
        // the bundled catalog.
        assertEquals(listOf("news", "music", "nature", "space", "citycams"), free.groups.map { it.key })
        assertEquals("Music", free.groups[1].title)

        // Passing a group key narrows channels to that group. selectGroup(null) then clears the
        // narrowing, so channels cover all five group keys of the free source.
        vm.selectSource("free", "music")
        eventually { vm.channels.value.isNotEmpty() && vm.channels.value.all { it.groupKey == "music" } }
        vm.selectGroup(null)
        eventually { vm.channels.value.map { it.groupKey }.toSet().size == free.groups.size }
        // Every channel of the free source carries a YouTube payload.
        assertTrue(vm.channels.value.all { it.payload is ChannelPayload.YouTube })
    }

    @Test
    fun aLiveAddonsChannelsArePlayableInTheirGroupOrLockedBehindTheirUnlockPage() = withGuide { vm ->
        val source = liveAddon(vm)
        // The sports catalog has only a premium channel and one with no stream: no group of its own.
        assertEquals(listOf("Live News", "Stand-in Live TV Premium"), source.groups.map { it.title })
        // The two playable channels come first and the premium one last. The premium one is placed
        // in PREMIUM_GROUP, not in its catalog's group.
        assertEquals(listOf("News 24", "Business Live", "Arena Sports"), vm.channels.value.map { it.name })
        val premium = vm.channels.value.last()
        assertEquals(LiveGuideViewModel.PREMIUM_GROUP, premium.groupKey)

        val opened = mutableListOf<String>()
        // open returns false for a locked channel and passes its unlock URL to the callback, so
        // nothing starts playing.
        assertFalse(vm.open(premium) { opened += it })
        assertEquals(listOf("https://live.addon.example/unlock/standin-tv-arena"), opened)
        assertEquals(NowPlaying.None, vm.nowPlaying.value)
        // Stepping through channels never lands on a locked one.
        assertEquals(null, vm.step(listOf(premium), 1))
    }

    @Test
    fun anAddonChannelPlaysFromItsFirstWorkingLinkAndJoinsTheRecents() = withGuide { vm ->
        liveAddon(vm)
        // open must return true here. The wait below allows 60 seconds, longer than the default,
        // because playback has to move past the failing link first.
        val news = vm.channels.value.first { it.name == "News 24" }
        assertTrue(vm.open(news) {})
        // The first link is offline; the second is a live stream.
        eventually(60_000) { vm.playback.state.value == LiveAddonPlayback.State.Playing(news.key) }
        val log = server.log.toList()
        // offline must be a real index below the first 200 on the live link. A missing 404 gives
        // -1, which falls outside 0 until n and fails the check too.
        val offline = log.indexOfFirst { "/offline/news24.m3u8 -> 404" in it }
        assertTrue(log.toString(), offline in 0 until log.indexOfFirst { "/live/101.m3u8 -> 200" in it })
        // Its first frame makes it a recent channel of the profile, on the server too.
        eventually {
            // runBlocking is nested in the check so each poll queries the table again. Exactly one
            // recent row is expected, carrying the news channel's key.
            runBlocking { supabase.from("live_channel_marks").select { filter { eq("kind", "recent") } }.decodeList<JsonObject>() }
                .map { it["channel_key"]!!.jsonPrimitive.content } == listOf(news.key)
        }
    }

    @Test
    fun aLiveYouTubeChannelPlaysInTheEmbeddedPlayerAndCountsAsWatched() = withGuide { vm ->
        assertTrue(vm.youTube.refresh())
        val ucId = "UCstandInNewsAroundClock"
        // The channel is built by hand from its channel id, in the free source's news group,
        // rather than taken from the guide.
        val world = LiveChannel(LiveKeys.youtubeChannel(ucId), "World News 24/7", "free", "news", "YouTube", ChannelPayload.YouTube(ucId))
        assertTrue(vm.open(world) {})
        // LiveFullscreen shows the player in a dialog, so the WebView is searched for in the
        // latest dialog's window and not in the launched activity.
        Screen.launch(ComponentActivity::class.java).setContent { LiveFullscreen(vm, listOf(world), immersive = false) {} }
        var web: WebView? = null
        // web is assigned as a side effect of the check, so it is available once the dialog and
        // its WebView exist.
        eventually { web = ShadowDialog.getLatestDialog()?.window?.decorView?.let(::findWebView); web != null }

        // The player page embeds the broadcast on the air, from the app's own origin.
        val loaded = shadowOf(web).lastLoadDataWithBaseURL
        // Robolectric records the last loadDataWithBaseURL call. Its base URL must match exactly,
        // including the trailing slash.
        assertEquals("https://streamhost.example/", loaded.baseUrl)
        // The src of the iframe with id p is pulled out of the loaded HTML by regex. It must be
        // the embed URL for the broadcast's video id, with autoplay as the first query parameter.
        val src = Regex("<iframe id=\"p\" src=\"([^\"]+)\"").find(loaded.data)!!.groupValues[1]
        assertTrue(src, src.startsWith("https://www.youtube.com/embed/newsAllDay1?autoplay=1"))
        // The embed URL is fetched over HTTP, and the response must name the same video id with an
        // OK status.
        val page = OkHttpClient().newCall(Request.Builder().url(src).build()).execute().use { it.body.string() }
        assertTrue(page, "\"videoId\":\"newsAllDay1\"" in page && "\"status\":\"OK\"" in page)

        // Once the embed reports that it plays, the channel counts as watched.
        (shadowOf(web).getJavascriptInterface("DoevYT") as Bridge).post("state", "1")
        eventually {
            runBlocking { supabase.from("live_channel_marks").select { filter { eq("kind", "recent") } }.decodeList<JsonObject>() }
                .map { it["channel_key"]!!.jsonPrimitive.content } == listOf(world.key)
        }
        Screen.close()
    }

    /**
     * Depth-first search of the view tree. It returns the first WebView found, or null when there
     * is none.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}
