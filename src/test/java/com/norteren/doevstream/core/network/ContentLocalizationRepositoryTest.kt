/*
 * Checks ContentLocalizationRepository against the StandIn server: a title is localised into the
 * profile's language, results are cached per language so a repeat sends nothing, a missing
 * overview stays null, and an unknown id returns null.
 */
package com.norteren.doevstream.core.network

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class ContentLocalizationRepositoryTest {

    @Test
    fun showsATitleInTheProfilesLanguage() = runBlocking {
        StandIn.start().use { server ->
            val repo = ContentLocalizationRepository(standInTmdb())
            val local = repo.localize("tt0903747:1:1", "series", "pt")
            assertEquals(
                LocalizedContent(
                    "Breaking Bad: A Química do Mal",
                    "Um professor de química com câncer começa a fabricar metanfetamina.",
                    listOf("Crime", "Drama", "Mistério"),
                ),
                local,
            )
            // Cached per language: asking again sends nothing to TMDB.
            val sent = server.log.size
            // The bare id in pt-BR reaches the same cached entry as the episode id in pt, so the
            // server log doesn't grow.
            assertEquals(local, repo.localize("tt0903747", "series", "pt-BR"))
            assertEquals(sent, server.log.size)
            // No German overview: left null, so the caller keeps the original; an unknown id gives nothing.
            assertEquals(
                LocalizedContent("Interstellar", null, listOf("Abenteuer", "Drama", "Science Fiction")),
                repo.localize("tt0816692", "movie", "de"),
            )
            assertNull(repo.localize("tt9999999", "movie", "de"))
        }
    }
}
