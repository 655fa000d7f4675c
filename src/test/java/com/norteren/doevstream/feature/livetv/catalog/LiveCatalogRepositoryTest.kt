/*
 * Tests LiveCatalogRepository's bundled catalog, the rules for letting a downloaded copy replace
 * it, and fetching and saving from the catalog host on the StandIn server. choose is tested
 * directly on copies of the parsed bundled catalog that differ only in updated or in their
 * channels.
 */
package com.norteren.doevstream.feature.livetv.catalog

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.norteren.doevstream.feature.livetv.eventually
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class LiveCatalogRepositoryTest {

    @Test
    fun readsGroupsChannelsAndAppsFromTheBundledCatalog() = runBlocking {
        val catalog = LiveCatalogRepository(RuntimeEnvironment.getApplication()).catalog()
        // The group ids and their order are the same ones the guide's free source shows.
        assertEquals(listOf("news", "music", "nature", "space", "citycams"), catalog.free.groups.map { it.id })
        val channels = catalog.free.groups.flatMap { it.channels }
        assertEquals(setOf("US", "GB"), channels.map { it.country }.toSet())
        assertEquals(listOf("Free News", "Free Movies"), catalog.apps.single().channels.map { it.name })
        // The bundled copy meets the rules a downloaded copy must meet.
        assertTrue(LiveCatalogRepository.isValid(catalog))
    }

    @Test
    fun aRemoteCopyReplacesTheBundledOneOnlyWhenValidAndNotOlder() {
        val text = RuntimeEnvironment.getApplication().assets.open(LiveCatalogRepository.BUNDLED_ASSET)
            .bufferedReader().use { it.readText() }
        // parse is applied to the raw asset text, so choose can be tested without any network or
        // disk state.
        val bundled = LiveCatalogRepository.parse(text)
        val newer = bundled.copy(updated = "2026-02-01")
        // choose returns the very instance it picks, as assertSame checks. A newer updated value
        // wins, and an older one keeps the bundled copy.
        assertSame(newer, LiveCatalogRepository.choose(bundled, newer))
        assertSame(bundled, LiveCatalogRepository.choose(bundled, bundled.copy(updated = "2025-12-31")))
        // Emptied of channels, a newer copy would leave nothing playable: it is refused.
        val emptied = newer.copy(free = FreeSection(newer.free.groups.map { it.copy(channels = emptyList()) }))
        // With every group emptied the copy fails validation, so the bundled one is kept even
        // though its updated value is later.
        assertSame(bundled, LiveCatalogRepository.choose(bundled, emptied))
    }

    @Test
    fun aNewerCatalogFromTheCatalogHostServesFromTheNextOpenAndAfterARestart() = runBlocking {
        StandIn.start().use { server ->
            val context = RuntimeEnvironment.getApplication()
            val repository = LiveCatalogRepository(context)
            // The first open is served from the bundled copy while the newer one is fetched.
            assertEquals("2026-01-01", repository.catalog().updated)
            eventually { runBlocking { repository.catalog() }.updated == "2026-02-01" }
            val fetches = server.log.count { "GET https://downloads.example/live/channels.json -> 200" in it }
            // Exactly one successful GET of the catalog file is expected.
            assertEquals(1, fetches)

            // The next start reads the saved copy and does not fetch again within 12 hours.
            val restarted = LiveCatalogRepository(context).catalog()
            assertEquals("2026-02-01", restarted.updated)
            assertTrue(restarted.free.groups.flatMap { it.channels }.any { it.youtube == "UCstandInNewsAroundClock" })
            // Any request to the catalog host after the restart would raise this count above the
            // earlier fetch count.
            assertEquals(fetches, server.log.count { "downloads.example" in it })
        }
    }
}
