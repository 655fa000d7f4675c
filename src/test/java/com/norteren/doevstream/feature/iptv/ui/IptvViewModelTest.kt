package com.norteren.doevstream.feature.iptv.ui

import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.di.NetworkModule
import com.norteren.doevstream.feature.iptv.IptvDevice
import com.norteren.doevstream.feature.iptv.data.IptvWarmup
import com.norteren.doevstream.feature.iptv.data.PlaylistInput
import com.norteren.doevstream.feature.livetv.NowPlaying
import com.norteren.doevstream.feature.livetv.eventually
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IptvViewModelTest {

    private lateinit var server: HttpServer
    private lateinit var base: String
    private lateinit var device: IptvDevice
    private lateinit var vm: IptvViewModel
    private val now = System.currentTimeMillis()
    private val hour = 3_600_000L
    private val prefs = AppPreferences(RuntimeEnvironment.getApplication())
    private var before: String? = null

    private fun xmltvTime(ms: Long) = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))

    @Before
    fun setUp() = runBlocking {
        // A playlist host: two countries, three groups, an adult channel, and a guide for the news.
        val pages = HashMap<String, String>()
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            val body = pages[ex.requestURI.path]?.toByteArray()
            ex.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { ex.responseBody.write(it) }
            ex.close()
        }
        server.start()
        base = "http://${server.address.hostString}:${server.address.port}"
        pages["/list.m3u"] = """
            #EXTM3U
            #EXTINF:-1 tvg-id="News.pt" tvg-country="PT" group-title="News",Noticias
            $base/live/news.m3u8
            #EXTINF:-1 tvg-country="PT" group-title="News",Rádio TV
            $base/live/radio.m3u8
            #EXTINF:-1 tvg-country="PT" group-title="Movies",Cinema
            $base/live/cinema.m3u8
            #EXTINF:-1 tvg-id="kids.de" group-title="[DE] Kids",Kinder
            $base/live/kids.ts
            #EXTINF:-1 tvg-country="PT" group-title="Movies",XXX Night
            $base/live/night.ts
        """.trimIndent()
        pages["/guide.xml"] = """
            <tv>
              <channel id="news.pt"><display-name>Noticias</display-name></channel>
              <programme channel="news.pt" start="${xmltvTime(now - hour)}" stop="${xmltvTime(now + hour)}"><title>Jornal</title></programme>
              <programme channel="news.pt" start="${xmltvTime(now + hour)}" stop="${xmltvTime(now + 2 * hour)}"><title>Desporto</title></programme>
            </tv>
        """.trimIndent()
        // The profile is active before the marks repository starts following it.
        // Preferences live on for the process, so the profile active before is put back afterwards.
        before = prefs.activeProfileId.first()
        prefs.setActiveProfileId("profile-1")
        device = IptvDevice("viewer")
        device.repo.add(PlaylistInput.M3u("Home", "$base/list.m3u", "$base/guide.xml", null))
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
        server.stop(0)
        before?.let { prefs.setActiveProfileId(it) } ?: prefs.clearActiveProfileId()
    }

    private fun names() = vm.channels.value.map { it.name }

    @Test
    fun browsesAPlaylistByCountryAndGroupWithAFavouriteAndARecent() {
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
        // A watched channel is recorded as the playback's first frame does it.
        device.marks.recordWatched(vm.channels.value.single())

        vm.selectCountry("*fav")
        eventually { names() == listOf("Cinema") }
        vm.selectCountry("*rec")
        eventually { names() == listOf("Kinder") }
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
    fun showsWhatIsOnNowAndNextFromTheGuide() {
        eventually { names() == listOf("Noticias", "Rádio TV") }
        val (news, radio) = vm.channels.value
        eventually { vm.programmeAt(news, now)?.title == "Jornal" }
        assertEquals("Desporto", vm.nextProgramme(news, now)?.title)
        // Two hours on, the next programme is the one on now.
        assertEquals("Desporto", vm.programmeAt(news, now + hour + 60_000)?.title)
        // A channel without a guide has nothing on.
        assertEquals(null, vm.programmeAt(radio, now))
    }
}
