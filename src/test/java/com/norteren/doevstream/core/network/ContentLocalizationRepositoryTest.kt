package com.norteren.doevstream.core.network

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentLocalizationRepositoryTest {

    @Test
    fun showsATitleInTheProfilesLanguage() = runBlocking {
        TmdbLoopback(
            mapOf(
                "/3/find/tt0944947" to """{"movie_results":[],"tv_results":[{"id":1399}]}""",
                "/3/tv/1399" to """{"id":1399,"name":"Das Lied von Eis und Feuer","overview":"",
                    "genres":[{"id":18,"name":"Drama"},{"id":10765,"name":"Sci-Fi & Fantasy"}]}""",
            ),
        ).use { tmdb ->
            val repo = ContentLocalizationRepository(tmdb.service)
            val local = repo.localize("tt0944947", "series", "de")
            assertEquals(LocalizedContent("Das Lied von Eis und Feuer", null, listOf("Drama", "Sci-Fi & Fantasy")), local)
            assertEquals(true, tmdb.requests.last().contains("language=de-DE"))
            // Cached per language; an id TMDB doesn't know gives nothing.
            assertEquals(local, repo.localize("tt0944947", "series", "de-DE"))
            assertEquals(2, tmdb.requests.size)
            assertNull(repo.localize("tt404", "movie", "de"))
        }
    }
}
