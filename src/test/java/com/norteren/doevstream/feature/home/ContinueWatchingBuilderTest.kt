/*
 * Checks ContinueWatchingBuilder on four history rows: which titles it shows, in what order, which
 * episode comes next and how progress becomes a percentage. Series metadata comes from a
 * CatalogRepository aimed at the server StandIn.start() opens. The visible set passed to buildAll
 * decides which titles may appear.
 */
package com.norteren.doevstream.feature.home

import androidx.room.Room
import com.norteren.doevstream.core.database.DoevDatabase
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.network.di.NetworkModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class ContinueWatchingBuilderTest {

    /**
     * Every entry has durationMs 1_000, so progress reads as thousandths: 400 is 40 percent, while
     * 950 and 990 are near the end.
     */
    private fun entry(id: String, type: String, title: String, progress: Long, at: Long, s: Int = 0, e: Int = 0) =
        WatchHistoryEntity(id = id, type = type, title = title, progressMs = progress, durationMs = 1_000, season = s, episode = e, lastWatchedAt = at)

    @Test
    fun continueWatchingResumesOrMovesOnAndLeavesOutRemovedTitles() = runBlocking {
        StandIn.start().use {
            val app = RuntimeEnvironment.getApplication()
            val db = Room.inMemoryDatabaseBuilder(app, DoevDatabase::class.java).allowMainThreadQueries().build()
            val gson = NetworkModule.provideGson()
            val stremio = NetworkModule.provideStremioService(NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor()), gson)
            val catalog = CatalogRepository(db.addonDao(), db.catalogCacheDao(), db.homeRowCacheDao(), db.metaCacheDao(), stremio, gson, CurrentProfileProvider(AppPreferences(app)))
            val builder = ContinueWatchingBuilder(fetchSeriesMeta = { base, id -> catalog.getOrFetchSeriesMeta(base, id) })
            val history = listOf(
                entry("tt0903747:1:3", "series", "Breaking Bad", 950, at = 5, s = 1, e = 3), // last of season 1, finished
                entry("tt0133093", "movie", "The Matrix", 400, at = 4),
                entry("tt0111161", "movie", "The Shawshank Redemption", 990, at = 3),      // finished
                entry("tt0068646", "movie", "The Godfather", 100, at = 2),
            )
            // Wraps buildAll so that each call only supplies the set of visible title ids.
            val build = { visible: Set<String> ->
                runBlocking { builder.buildAll(history, visible, false, HomeCatalogRows.DEFAULT_CINEMETA_BASE, emptyMap(), NoCwMirror) }
            }
            // cwTitleId maps each history id to the title id the visible set is keyed by, so all
            // four titles start out visible.
            val all = history.map { cwTitleId(it.id) }.toSet()

            val row = build(all)
            // The order follows lastWatchedAt descending (5, 4, 2). The finished movie at 3 is
            // left out.
            assertEquals(listOf("tt0903747", "tt0133093", "tt0068646"), row.map { it.id })
            // The finished episode 3 closes season 1, so the entry points to season 2, episode 1.
            assertEquals("S2E1", row.first().description)
            // 400 of 1_000 ms gives 40.
            assertEquals(40, row[1].progressPercent)

            // Removing The Matrix hides it; restoring it brings it back in its place.
            assertEquals(listOf("tt0903747", "tt0068646"), build(all - "tt0133093").map { it.id })
            // Comparing the whole row checks that the restored title returns in the same place
            // with the same fields.
            assertEquals(row, build(all))
            db.close()
        }
    }
}
