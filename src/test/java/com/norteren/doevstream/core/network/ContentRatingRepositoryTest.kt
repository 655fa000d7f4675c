package com.norteren.doevstream.core.network

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class ContentRatingRepositoryTest {

    private class MemoryStore : RatingCacheStore {
        val saved = mutableListOf<RatingCacheEntry>()
        override suspend fun loadAll() = saved.toList()
        override suspend fun save(entry: RatingCacheEntry) { saved += entry }
    }

    @Test
    fun tellsWhetherATitleSuitsAKidsProfileByItsUsRating() = runBlocking {
        StandIn.start().use { server ->
            val store = MemoryStore()
            val repo = ContentRatingRepository(standInTmdb(), store)

            // Toy Story (G) suits under-7s; The Matrix (R) not even 13–17; The Office (TV-14, an
            // episode counts as its show) suits 13–17 only; a title TMDB doesn't know suits nobody.
            assertTrue(repo.isKidSafe("tt0114709", KidsBand.fromAge(5)))
            assertFalse(repo.isKidSafe("tt0133093", KidsBand.C))
            assertTrue(repo.isKidSafe("tt0386676:1:2", KidsBand.C))
            assertFalse(repo.isKidSafe("tt0386676", KidsBand.B))
            assertFalse(repo.isKidSafe("tt9999999", KidsBand.C))

            // Ratings are stored and reused: asking again sends nothing to TMDB (other tests' apps may still call the stand-in).
            fun sent() = server.log.count { "api.themoviedb.org" in it }
            val asked = sent()
            assertTrue(ContentRatingRepository(standInTmdb(), store).isKidSafe("tt0114709", KidsBand.A))
            assertEquals(asked, sent())
            assertEquals(listOf("G", "R", "TV-14", ""), store.saved.map { it.cert })

            // TMDB refuses another key: the lookup fails, the title counts as unsafe and nothing is stored.
            val refused = MemoryStore()
            val before = server.log.size
            assertFalse(ContentRatingRepository(standInTmdb("another-key"), refused).isKidSafe("tt0114709", KidsBand.A))
            assertTrue(server.log.drop(before).any { it.endsWith("/3/find/tt0114709 -> 401") })
            assertEquals(emptyList<RatingCacheEntry>(), refused.saved)
        }
    }

    @Test
    fun kidsBandsFollowTheAgeRanges() {
        assertEquals(KidsBand.A, KidsBand.fromAge(null))
        assertEquals(KidsBand.B, KidsBand.fromAge(7))
        assertEquals(KidsBand.C, KidsBand.fromAge(13))
        assertTrue(KidsBand.B.allowsTvRating("tv-pg"))
        assertFalse(KidsBand.B.allowsTvRating("TV-14"))
        assertFalse(KidsBand.C.allowsTvRating(null))
        assertFalse(KidsBand.C.allowsMovieCert("R"))
    }
}
