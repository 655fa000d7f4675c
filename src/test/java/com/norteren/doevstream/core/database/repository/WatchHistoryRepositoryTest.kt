/*
 * Checks WatchHistoryRepository's batch updates for the active profile: a second entry with the
 * same id replaces the first, getAll lists the most recently watched first, one batch can add and
 * remove together, and each profile keeps separate history.
 */
package com.norteren.doevstream.core.database.repository

import androidx.room.Room
import com.norteren.doevstream.core.database.DoevDatabase
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WatchHistoryRepositoryTest {

    private val app = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, DoevDatabase::class.java).build()
    private val prefs = AppPreferences(app)
    private val repo = WatchHistoryRepository(db.watchHistoryDao(), CurrentProfileProvider(prefs))

    @After
    fun close() = db.close()

    /**
     * Every entry lasts 100_000 ms; only the id, progress and lastWatchedAt vary.
     */
    private fun entry(id: String, progressMs: Long, at: Long) =
        WatchHistoryEntity(id = id, type = "series", title = "Show", progressMs = progressMs, durationMs = 100_000L, lastWatchedAt = at)

    @Test
    fun keepsTheNewestEntryPerTitleAndAppliesABatchAtOnce() = runBlocking {
        prefs.setActiveProfileId("p1")
        repo.applyBatch(listOf(entry("tt1:1:1", 10_000L, 1_000L), entry("tt2", 5_000L, 2_000L)), emptyList())
        repo.applyBatch(listOf(entry("tt1:1:1", 60_000L, 3_000L)), emptyList())

        val all = repo.getAll().first()
        // tt1:1:1 was watched again at 3_000, after tt2 at 2_000, so it comes first and keeps a
        // single row with the newer 60_000 ms progress.
        assertEquals(listOf("tt1:1:1", "tt2"), all.map { it.id })
        assertEquals(60_000L, repo.getById("tt1:1:1")?.progressMs)

        repo.applyBatch(add = listOf(entry("tt3", 1_000L, 4_000L)), remove = listOf("tt1:1:1"))
        // Adding tt3 at 4_000 and removing tt1:1:1 in the same batch leaves tt3 ahead of tt2.
        assertEquals(listOf("tt3", "tt2"), repo.getAll().first().map { it.id })

        // Another profile has its own history.
        prefs.setActiveProfileId("p2")
        assertEquals(emptyList<WatchHistoryEntity>(), repo.getAll().first())
    }
}
