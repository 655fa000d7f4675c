package com.norteren.doevstream.core.network

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentRatingRepositoryTest {

    private class MemoryStore : RatingCacheStore {
        val saved = mutableListOf<RatingCacheEntry>()
        override suspend fun loadAll() = saved.toList()
        override suspend fun save(entry: RatingCacheEntry) { saved += entry }
    }

    private val tmdb = TmdbLoopback(
        mapOf(
            "/3/find/tt0000001" to """{"movie_results":[{"id":11,"title":"Paddington"}],"tv_results":[]}""",
            "/3/movie/11/release_dates" to """{"results":[{"iso_3166_1":"GB","release_dates":[{"certification":"U","type":3}]},
                {"iso_3166_1":"US","release_dates":[{"certification":"","type":4},{"certification":"PG","type":3}]}]}""",
            "/3/find/tt0000002" to """{"movie_results":[],"tv_results":[{"id":22,"name":"Bluey"}]}""",
            "/3/tv/22/content_ratings" to """{"results":[{"iso_3166_1":"US","rating":"TV-Y"}]}""",
            "/3/find/tt0000003" to """{"movie_results":[],"tv_results":[]}""",
        ),
    )

    @Test
    fun tellsWhetherATitleSuitsAKidsProfileByItsUsRating() = runBlocking {
        tmdb.use {
            val store = MemoryStore()
            val repo = ContentRatingRepository(tmdb.service, store)

            // A PG movie suits 7–12 but not under 7; a TV-Y show suits everyone; an unknown title nobody.
            assertTrue(repo.isKidSafe("tt0000001", KidsBand.fromAge(9)))
            assertFalse(repo.isKidSafe("tt0000001", KidsBand.fromAge(5)))
            assertTrue(repo.isKidSafe("tt0000002:1:3", KidsBand.A))
            assertFalse(repo.isKidSafe("tt0000003", KidsBand.C))

            // Ratings are stored and reused: asking again sends nothing to TMDB.
            val sent = tmdb.requests.size
            assertTrue(ContentRatingRepository(tmdb.service, store).isKidSafe("tt0000001", KidsBand.B))
            assertEquals(sent, tmdb.requests.size)
            assertEquals(setOf("PG", "TV-Y", ""), store.saved.map { it.cert }.toSet())
            assertTrue(tmdb.requests.all { "api_key=test-key" in it })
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
