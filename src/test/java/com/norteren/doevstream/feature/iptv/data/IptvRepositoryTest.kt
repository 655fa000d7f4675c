/*
 * Runs IptvRepository end to end against an in-memory Room database. The repository works with a
 * vault for playlist secrets and a SyncLedger for sync records. Each test runs inside
 * StandIn.start(), which answers the playlist, guide and panel addresses used here. The tests add
 * an M3U playlist and an Xtream account and then browse them by country, group, channel, guide and
 * stream URL. A third test renames and removes a playlist and checks what stays behind.
 */
package com.norteren.doevstream.feature.iptv.data

import android.content.Context
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.norteren.doevstream.feature.iptv.sync.SyncLedger
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class IptvRepositoryTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * allowMainThreadQueries is needed because these runBlocking calls use the test thread, unlike
     * IptvDatabaseTest, which moves to Dispatchers.IO.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, IptvDatabase::class.java).allowMainThreadQueries().build()
    private val repo = IptvRepository(context, db, IptvVault(context), SyncLedger(context))
    private val lists = "https://lists.iptv.example"
    private val panel = "https://panel.iptv.example"
    /**
     * now is read once, so the guide window and the expected programme times share the same
     * reference point.
     */
    private val now = System.currentTimeMillis()
    private val hour = 3_600_000L
    private val minute = 60_000L

    @After
    fun tearDown() = db.close()

    @Test
    fun addsAnM3uPlaylistAndBrowsesItByCountryAndGroupWithItsGuide() = runBlocking {
        StandIn.start().use {
            // The name is empty, and the stored playlist is expected to be named "M3U" (checked
            // below).
            val (id, result) = repo.add(PlaylistInput.M3u("", "$lists/playlist.m3u", "$lists/guide.xml", "TestAgent/1"))

            assertEquals(5, (result as RefreshResult.Ok).channels)
            val playlist = repo.playlists.first().single()
            assertEquals("M3U", playlist.name)
            assertEquals(id, playlist.id)
            assertTrue(playlist.hasEpg)
            // The adult channel stays out until adult content is allowed.
            assertEquals(mapOf("PT" to 3, "DE" to 1), repo.countries(false).first().associate { it.country to it.n })
            // With adult content allowed, PT grows from 3 to 4 and gains the "XXX Night" channel.
            assertEquals(4, repo.countries(true).first().single { it.country == "PT" }.n)
            assertEquals(listOf("News", "Movies"), repo.groups("PT", false).first().map { it.groupName })
            assertEquals(listOf("Kids"), repo.groups("DE", false).first().map { it.groupName })
            assertEquals(listOf("Cinema"), repo.channels("PT", "Movies", false).first().map { it.name })
            assertEquals(listOf("Cinema", "XXX Night"), repo.channels("PT", "Movies", true).first().map { it.name })

            // Guide: the news channel by its tvg id, the kids channel by its display name; the
            // radio has none. The guide's programmes repeat each hour (news) or two (kids) from
            // midnight UTC.
            val rows = repo.channels("PT", "News", false).first() + repo.channels("DE", "Kids", false).first()
            // The window runs from two hours back to a day ahead, which covers the next full hour
            // and the even hour checked below.
            val guide = repo.programmes(rows, now - 2 * hour, now + 24 * hour)
            // next is the start of the next full hour. For example, at 10:37 now % hour is 37
            // minutes, so next is 11:00, and next + 10 minutes (11:10) falls inside that hour's
            // Jornal.
            val next = now - now % hour + hour
            val news = guide.getValue(rows[0].key)
            assertEquals("Jornal", news.single { it.startMs <= next + 10 * minute && next + 10 * minute < it.stopMs }.title)
            assertEquals("Desporto", news.first { it.startMs >= next + 10 * minute }.title)
            // A channel with no guide data gets no entry in the map, rather than an empty list.
            assertFalse(rows[1].key in guide)
            // Counting whole hours since the epoch keeps the same even/odd as the UTC hour of day.
            // If next is 11:00 (odd), the kids programme is looked for at 12:00.
            val even = if (next / hour % 2 == 0L) next else next + hour
            assertEquals("Cartoons", guide.getValue(rows[2].key).single { it.startMs == even }.title)

            // streamUrls pairs the channel's candidate URLs with the user agent given when the
            // playlist was added.
            assertEquals(listOf("$lists/live/101.m3u8") to "TestAgent/1", repo.streamUrls(rows[0].key))
        }
    }

    @Test
    fun refusesAnXtreamAccountWithAWrongPassword() = runBlocking {
        StandIn.start().use {
            val refused = repo.add(PlaylistInput.Xtream("Mine", panel, "ana", "wrong", null, null))
            // A refused login still leaves a playlist row behind, with lastError set to "login".
            assertEquals(RefreshResult.Failed("login"), refused.second)
            assertEquals("login", db.dao().playlist(refused.first)!!.lastError)

            val (id, ok) = repo.add(PlaylistInput.Xtream("Mine", panel, "ana", "secret", null, null))
            // The second add differs only in the password, and it resolves to the same playlist
            // id.
            assertEquals(id, refused.first)
            assertEquals(5, (ok as RefreshResult.Ok).channels)
            // The panel's categories ("PT | News") give the country and the group.
            val news = repo.channels("PT", "News", false).first()
            assertEquals(listOf("Noticias", "Rádio TV"), news.map { it.name })
            // The panel serves m3u8 only; the other container is offered after it.
            assertEquals(
                listOf("$panel/live/ana/secret/101.m3u8", "$panel/live/ana/secret/101.ts"),
                repo.streamUrls(news[0].key).first,
            )
            // The panel's own guide (xmltv.php) came with the account.
            assertTrue(repo.programmes(news, now, now + hour).getValue(news[0].key).isNotEmpty())
        }
    }

    @Test
    fun renamesAndRemovesAPlaylistLeavingATombstoneForSync() = runBlocking {
        StandIn.start().use {
            // This SyncLedger is a separate instance on the same context, yet it sees the
            // tombstone the repository wrote.
            val ledger = SyncLedger(context)
            val (id, _) = repo.add(PlaylistInput.M3u("Home", "$lists/playlist.m3u", null, null))

            // The name is stored trimmed.
            repo.rename(id, "  Living room ")
            assertEquals("Living room", repo.playlists.first().single().name)

            repo.remove(id)
            assertTrue(repo.playlists.first().isEmpty())
            // Removing the playlist also removes its channels, even the adult ones.
            assertTrue(repo.countries(true).first().isEmpty())
            assertNull(repo.secretOf(id))
            assertEquals(true, ledger.all()[id]?.deleted)
        }
    }
}
