package com.norteren.doevstream.feature.iptv.data

import android.content.Context
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.norteren.doevstream.feature.iptv.sync.SyncLedger
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IptvRepositoryTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val pages = HashMap<String, String>()
    private lateinit var server: HttpServer
    private lateinit var base: String
    private lateinit var db: IptvDatabase
    private lateinit var repo: IptvRepository
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            val key = ex.requestURI.path + (ex.requestURI.rawQuery?.let { "?$it" } ?: "")
            val body = (pages[key] ?: pages[ex.requestURI.path])?.toByteArray()
            ex.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { ex.responseBody.write(it) }
            ex.close()
        }
        server.start()
        base = "http://${server.address.hostString}:${server.address.port}"
        db = Room.inMemoryDatabaseBuilder(context, IptvDatabase::class.java).allowMainThreadQueries().build()
        repo = IptvRepository(context, db, IptvVault(context), SyncLedger(context))
    }

    @After
    fun tearDown() {
        server.stop(0)
        db.close()
    }

    private fun xmltvTime(ms: Long) = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))

    @Test
    fun addsAnM3uPlaylistAndBrowsesItByCountryAndGroupWithItsGuide() = runBlocking {
        pages["/list.m3u"] = """
            #EXTM3U
            #EXTINF:-1 tvg-id="News.pt" tvg-country="PT" group-title="News",Noticias
            $base/live/news.m3u8
            #EXTINF:-1 tvg-country="PT" group-title="Movies",Cinema
            $base/live/cinema.m3u8
            #EXTINF:-1 tvg-id="kids.de" group-title="[DE] Kids",Kinder
            $base/live/kids.ts
            #EXTINF:-1 tvg-country="PT" group-title="Movies",XXX Night
            $base/live/night.ts
        """.trimIndent()
        val hour = 3_600_000L
        pages["/guide.xml"] = """
            <tv>
              <channel id="news.pt"><display-name>Noticias</display-name></channel>
              <channel id="kinder.de"><display-name>Kinder</display-name></channel>
              <programme channel="news.pt" start="${xmltvTime(now - hour)}" stop="${xmltvTime(now + hour)}"><title>Jornal</title></programme>
              <programme channel="news.pt" start="${xmltvTime(now + hour)}" stop="${xmltvTime(now + 2 * hour)}"><title>Desporto</title></programme>
              <programme channel="kinder.de" start="${xmltvTime(now - hour)}" stop="${xmltvTime(now + hour)}"><title>Cartoons</title></programme>
            </tv>
        """.trimIndent()

        val (id, result) = repo.add(PlaylistInput.M3u("", "$base/list.m3u", "$base/guide.xml", "TestAgent/1"))

        assertEquals(4, (result as RefreshResult.Ok).channels)
        assertEquals(3, result.programmes)
        val playlist = repo.playlists.first().single()
        assertEquals("M3U", playlist.name)
        assertEquals(id, playlist.id)
        assertTrue(playlist.hasEpg)
        // The adult channel stays out until adult content is allowed.
        assertEquals(mapOf("PT" to 2, "DE" to 1), repo.countries(false).first().associate { it.country to it.n })
        assertEquals(3, repo.countries(true).first().single { it.country == "PT" }.n)
        assertEquals(listOf("News", "Movies"), repo.groups("PT", false).first().map { it.groupName })
        assertEquals(listOf("Kids"), repo.groups("DE", false).first().map { it.groupName })
        assertEquals(listOf("Cinema"), repo.channels("PT", "Movies", false).first().map { it.name })
        assertEquals(listOf("Cinema", "XXX Night"), repo.channels("PT", "Movies", true).first().map { it.name })

        // Guide: the news channel by its tvg id, the kids channel by its display name.
        val rows = repo.channels("PT", "News", false).first() + repo.channels("DE", "Kids", false).first()
        val guide = repo.programmes(rows, now - 2 * hour, now + 24 * hour)
        val news = guide.getValue(rows[0].key)
        assertEquals("Jornal", news.single { it.startMs <= now && now < it.stopMs }.title)
        assertEquals("Desporto", news.first { it.startMs >= now }.title)
        assertEquals(listOf("Cartoons"), guide.getValue(rows[1].key).map { it.title })

        assertEquals(listOf("$base/live/news.m3u8") to "TestAgent/1", repo.streamUrls(rows[0].key))
    }

    @Test
    fun refusesAnXtreamAccountWithAWrongPassword() = runBlocking {
        pages["/player_api.php?username=ana&password=wrong"] = """{"user_info":{"auth":0}}"""
        pages["/player_api.php?username=ana&password=secret"] = """{"user_info":{"auth":1,"allowed_output_formats":["m3u8"]}}"""
        pages["/player_api.php?username=ana&password=secret&action=get_live_categories"] =
            """[{"category_id":"1","category_name":"PT | Sport"}]"""
        pages["/player_api.php?username=ana&password=secret&action=get_live_streams"] =
            """[{"stream_id":7,"name":"Sport TV","stream_type":"live","category_id":"1","num":1},
                {"stream_id":8,"name":"A film","stream_type":"movie","category_id":"1"}]"""

        val refused = repo.add(PlaylistInput.Xtream("Mine", base, "ana", "wrong", null, null))
        assertEquals(RefreshResult.Failed("login"), refused.second)
        assertEquals("login", db.dao().playlist(refused.first)!!.lastError)

        val (id, ok) = repo.add(PlaylistInput.Xtream("Mine", base, "ana", "secret", null, null))
        assertEquals(id, refused.first)
        assertEquals(1, (ok as RefreshResult.Ok).channels)
        val sport = repo.channels("PT", "Sport", false).first().single()
        assertEquals(
            listOf("$base/live/ana/secret/7.m3u8", "$base/live/ana/secret/7.ts"),
            repo.streamUrls(sport.key).first,
        )
    }

    @Test
    fun renamesAndRemovesAPlaylistLeavingATombstoneForSync() = runBlocking {
        pages["/list.m3u"] = "#EXTM3U\n#EXTINF:-1 group-title=\"News\",One\n$base/one.ts\n"
        val ledger = SyncLedger(context)
        val (id, _) = repo.add(PlaylistInput.M3u("Home", "$base/list.m3u", null, null))

        repo.rename(id, "  Living room ")
        assertEquals("Living room", repo.playlists.first().single().name)

        repo.remove(id)
        assertTrue(repo.playlists.first().isEmpty())
        assertTrue(repo.countries(true).first().isEmpty())
        assertNull(repo.secretOf(id))
        assertEquals(true, ledger.all()[id]?.deleted)
    }
}
