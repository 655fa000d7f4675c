/*
 * Pins the exact URLs the addon helpers build from a manifest URL. The manifest.json tail is
 * dropped, resource, type and id follow as path segments, extras come as one segment, and .json
 * ends every URL.
 */
package com.norteren.doevstream.core.network.api

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StremioUrlsTest {

    private val base = "https://v3-cinemeta.strem.io/manifest.json"

    @Test
    fun buildsTheAddonProtocolUrls() {
        // A skip of 0 adds no extra segment, while 100 adds skip=100.
        assertEquals("https://v3-cinemeta.strem.io/catalog/movie/top.json", buildCatalogUrl(base, "movie", "top", 0))
        assertEquals("https://v3-cinemeta.strem.io/catalog/movie/top/skip=100.json", buildCatalogUrl(base, "movie", "top", 100))
        // Extras join with & in the order genre then skip, and spaces become %20 rather than +.
        assertEquals(
            "https://v3-cinemeta.strem.io/catalog/series/top/genre=Science%20Fiction&skip=50.json",
            buildGenreCatalogUrl(base, "series", "top", "Science Fiction", 50),
        )
        // The search text is trimmed, the base's trailing slash does not double, and ? is escaped
        // as %3F.
        assertEquals("https://a.example/catalog/movie/top/search=the%20matrix%3F.json", buildSearchUrl("https://a.example/", "movie", "top", " the matrix? "))
        // Colons in a series id stay unescaped in the stream path.
        assertEquals("https://a.example/stream/series/tt0944947:3:9.json", buildStreamUrl("https://a.example", "series", "tt0944947:3:9"))
        assertEquals("https://a.example/meta/movie/tt1160419.json", buildMetaUrl("https://a.example", "movie", "tt1160419"))
        assertEquals("https://a.example/subtitles/movie/tt1160419.json", buildSubtitleUrl("https://a.example", "movie", "tt1160419"))
    }
}
