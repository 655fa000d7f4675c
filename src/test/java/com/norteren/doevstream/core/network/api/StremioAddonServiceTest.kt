/*
 * Builds the Stremio service from NetworkModule's providers (logging interceptor, OkHttp client,
 * Stremio client and Gson) and runs it against the StandIn server. It reads a genre catalog, a
 * paged catalog, a series meta and one addon's streams. The URLs come from the build*Url helpers,
 * so a change to either the helpers or the service shows up here.
 */
package com.norteren.doevstream.core.network.api

import com.norteren.doevstream.core.network.di.NetworkModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class StremioAddonServiceTest {

    @Test
    fun readsACatalogAMetaAndStreamsFromTheAddons() = runBlocking {
        // The server runs only inside use, so every request has to finish within this block.
        StandIn.start().use {
            val service = NetworkModule.provideStremioService(
                NetworkModule.provideStremioOkHttpClient(NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor())),
                NetworkModule.provideGson(),
            )
            val cinemeta = "https://v3-cinemeta.strem.io/manifest.json"
            val drama = service.getCatalog(buildGenreCatalogUrl(cinemeta, "movie", "top", "Drama")).metas
            assertEquals(listOf("The Shawshank Redemption", "The Godfather", "The Dark Knight", "Interstellar"), drama.map { it.name })
            // With skip = 3 the top series catalog reply holds just one meta.
            assertEquals(listOf("The Office"), service.getCatalog(buildCatalogUrl(cinemeta, "series", "top", skip = 3)).metas.map { it.name })

            val meta = service.getMeta(buildMetaUrl(cinemeta, "series", "tt0903747")).meta!!
            assertEquals("Breaking Bad", meta.name)
            // Seasons are read in the order the videos arrive: three entries for season 1, then
            // three for season 2.
            assertEquals(listOf(1, 1, 1, 2, 2, 2), meta.videos!!.map { it.season })

            val streams = service.getStreams(buildStreamUrl("https://streams.addon.example/manifest.json", "series", "tt0903747:1:1")).streams
            // Names keep the newline between addon label and quality, and the order is as served,
            // with 2160p first.
            assertEquals(listOf("Stand-in\n2160p", "Stand-in\n1080p", "Stand-in\n720p"), streams.map { it.name })
            assertEquals("https://streams.addon.example/video/sample-1080p.mp4", streams[0].url)
        }
    }
}
