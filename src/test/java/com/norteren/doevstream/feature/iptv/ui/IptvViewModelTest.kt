package com.norteren.doevstream.feature.iptv.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.di.NetworkModule
import com.norteren.doevstream.feature.iptv.IptvDevice
import com.norteren.doevstream.feature.iptv.data.IptvWarmup
import com.norteren.doevstream.feature.iptv.data.PlaylistInput
import com.norteren.doevstream.feature.iptv.handoff.IptvHandoffRepository
import com.norteren.doevstream.feature.iptv.handoff.IptvHandoffViewModel
import com.norteren.doevstream.feature.livetv.NowPlaying
import com.norteren.doevstream.feature.livetv.eventually
import com.norteren.doevstream.feature.livetv.player.LiveAddonPlayback
import com.norteren.doevstream.start.Screen
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class IptvViewModelTest {

    private lateinit var server: StandIn
    private lateinit var device: IptvDevice
    private lateinit var vm: IptvViewModel
    private val now = System.currentTimeMillis()
    private val hour = 3_600_000L
    private val prefs = AppPreferences(RuntimeEnvironment.getApplication())
    private var before: String? = null

    @Before
    fun setUp() = runBlocking {
        // The stand-in's playlist: two countries, three groups, an adult channel, and a guide for the news.
        server = StandIn.start()
        // The profile is active before the marks repository starts following it.
        // Preferences live on for the process, so the profile active before is put back afterwards.
        before = prefs.activeProfileId.first()
        prefs.setActiveProfileId("profile-1")
        device = IptvDevice("viewer")
        // No session an earlier test stored: its token means nothing to this stand-in.
        device.supabase.signedOut()
        device.repo.add(PlaylistInput.M3u("Home", "https://lists.iptv.example/playlist.m3u", "https://lists.iptv.example/guide.xml", null))
        val service = NetworkModule.provideStremioService(
            NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor()), NetworkModule.provideGson(),
        )
        vm = IptvViewModel(
            device.context, device.repo, device.marks, device.supabase.prefs, service, device.sync,
            IptvWarmup(device.repo, device.supabase.prefs),
        )
    }

    @After
    fun tearDown() = runBlocking {
        vm.onCleared()
        vm.viewModelScope.cancel()
        device.close()
        server.close()
        before?.let { prefs.setActiveProfileId(it) } ?: prefs.clearActiveProfileId()
    }

    private fun names() = vm.channels.value.map { it.name }

    @Test
    fun browsesAPlaylistByCountryAndGroupWithAFavourite() {
        // The country with most channels opens first at its first group; favourites and recents follow the countries.
        eventually { names() == listOf("Noticias", "Rádio TV") }
        assertEquals(listOf("PT", "DE", "*fav", "*rec"), vm.countries.value.map { it.key })
        assertEquals("News", vm.selectedGroup.value)
        // The adult channel stays hidden.
        vm.selectGroup("Movies")
        eventually { names() == listOf("Cinema") }
        val cinema = vm.channels.value.single()
        vm.toggleFavorite(cinema)
        eventually { cinema.key in vm.favoriteKeys.value }

        vm.selectCountry("DE")
        eventually { vm.selectedGroup.value == "Kids" && names() == listOf("Kinder") }
    }

    @Test
    fun zapsToTheNextChannelAndWrapsAround() {
        eventually { names() == listOf("Noticias", "Rádio TV") }
        val list = vm.channels.value
        // With nothing playing, zapping starts at the first channel.
        assertEquals("Noticias", vm.step(list, 1)?.name)
        assertEquals("Rádio TV", vm.step(list, 1)?.name)
        assertEquals("Noticias", vm.step(list, 1)?.name)
        assertEquals("Rádio TV", vm.step(list, -1)?.name)
        assertEquals(NowPlaying.Addon(list[1]), vm.nowPlaying.value)
        assertEquals(list[1], vm.currentChannel())
    }

    @Test
    fun playsAChannelFromItsLiveStreamAndListsItAmongTheRecents() {
        eventually { names() == listOf("Noticias", "Rádio TV") }
        val news = vm.channels.value.first()
        vm.open(news)
        // The player reads the channel's HLS window and its segments until it is ready.
        eventually { vm.playback.state.value == LiveAddonPlayback.State.Playing(news.key) }
        assertTrue(server.log.any { "/live/101/" in it && ".mp3 -> 200" in it })
        vm.selectCountry("*rec")
        eventually { names() == listOf("Noticias") }
    }

    @Test
    fun showsWhatIsOnNowAndNextFromTheGuide() {
        eventually { names() == listOf("Noticias", "Rádio TV") }
        val (news, radio) = vm.channels.value
        // The news guide repeats each hour from midnight UTC: Jornal, then Desporto at half past.
        val top = now - now % hour + hour
        val at = top + 10 * 60_000L
        eventually { vm.programmeAt(news, at)?.title == "Jornal" }
        assertEquals("Desporto", vm.nextProgramme(news, at)?.title)
        // At the very start of Jornal, the next one is Desporto, not Jornal itself.
        assertEquals("Desporto", vm.nextProgramme(news, top)?.title)
        assertEquals("Desporto", vm.programmeAt(news, at + 30 * 60_000L)?.title)
        // A channel without a guide has nothing on.
        assertEquals(null, vm.programmeAt(radio, now))
    }

    @Test
    fun theRefreshChipKeepsTheFocusWhileItsPlaylistRefreshes() = runBlocking {
        val panel = IptvSettingsViewModel(device.context, device.repo)
        val handoff = IptvHandoffViewModel(
            IptvHandoffRepository(device.context, device.supabase.supabase, device.supabase.auth), device.repo, device.sync, emptySet(),
        )
        val activity = Screen.launch(ComponentActivity::class.java)
        activity.setContent { IptvTvPanel({}, {}, {}, firstFocus = remember { FocusRequester() }, model = panel, handoff = handoff) }
        Screen.settle(activity)
        "DOWN DOWN LEFT LEFT".split(' ').forEach { Screen.press(activity, it); Screen.settle(activity) }
        assertTrue(Screen.text(activity), "> Refresh\n" in Screen.text(activity))
        // Another write to the playlist holds the refresh back, so it stays busy across frames.
        device.repo.mutex.lock()
        Screen.press(activity, "OK")
        Screen.settle(activity)
        assertTrue(Screen.text(activity), "> Refreshing…" in Screen.text(activity))
        device.repo.mutex.unlock()
        eventually { Screen.settle(activity); "> Refresh\n" in Screen.text(activity) }
        Screen.close()
    }
}
