/*
 * Checks the Room DAO that stores IPTV playlists and their channels, using the database and DAO
 * built by IptvDatabaseModule. Each channel row carries the import generation (gen) it was written
 * in. The browsing queries are expected to show only rows whose gen matches the playlist's gen,
 * ordered by position, with adult rows left out unless asked for. deleteOtherChannelGens then
 * drops the rows from older imports.
 */
package com.norteren.doevstream.feature.iptv.data

import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IptvDatabaseTest {

    /**
     * A new test instance, and so a new database, is built for each test and closed again in
     * close().
     */
    private val db = IptvDatabaseModule.provideIptvDatabase(RuntimeEnvironment.getApplication())
    private val dao = IptvDatabaseModule.provideIptvDao(db)

    @After
    fun close() = db.close()

    /**
     * All rows belong to playlist "p1" and country "US". The key also serves as the epgName and
     * the last part of the stream URL, and its upper-case form is the name.
     */
    private fun channel(gen: Int, key: String, position: Int, adult: Boolean = false, group: String = "News") =
        ChannelEntity(
            playlistId = "p1", gen = gen, key = key, name = key.uppercase(), logo = null, country = "US",
            groupName = group, adult = adult, tvgId = null, epgName = key, stream = "http://s.example.test/$key",
            position = position,
        )

    @Test
    // The blocking DAO calls refuse the main thread, as in the app.
    fun keepsAPlaylistsChannelsAndShowsOnlyItsCurrentImport() = runBlocking(Dispatchers.IO) {
        dao.upsertPlaylist(PlaylistEntity(id = "p1", name = "Home", kind = "m3u", hasEpg = false, gen = 2))
        // The insertion order differs from the positions (b before a), so the ordered results
        // below come from position and not from insertion. "old" is gen 1 while the playlist is at
        // gen 2.
        dao.insertChannelsNow(
            listOf(
                channel(1, "old", 0),
                channel(2, "b", 2),
                channel(2, "a", 1),
                channel(2, "late", 3, adult = true),
                channel(2, "goal", 0, group = "Sports"),
            )
        )

        // "old" is excluded by its stale gen, "late" by adult = false, and "goal" by its group.
        assertEquals(listOf("a", "b"), dao.channelsBlocking("US", "News", adult = false).map { it.key })
        assertEquals(listOf("a", "b", "late"), dao.channelsBlocking("US", "News", adult = true).map { it.key })
        // The 3 is a, b and goal: the gen-2 US rows that are not adult.
        assertEquals(listOf(CountryCount("US", 3)), dao.countriesBlocking(adult = false))
        // Sports comes first here; its only channel sits at position 0, while News starts at
        // position 1.
        assertEquals(listOf("Sports", "News"), dao.groupsBlocking("US", adult = false).map { it.groupName })

        // Only the gen-1 row is removed; every gen-2 row remains.
        dao.deleteOtherChannelGens("p1", keepGen = 2)
        assertEquals(null, dao.channel("old"))
        // The 4 covers a, b, goal and the adult "late", so this count does not filter adult rows.
        assertEquals(4, dao.currentChannelCount("p1"))
    }
}
