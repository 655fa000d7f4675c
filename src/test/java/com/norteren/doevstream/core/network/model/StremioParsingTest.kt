/*
 * Feeds raw addon JSON through the app's Gson instance to show how the model classes handle the
 * loose shapes addons send. The cases are mixed resource entries, a year range, items without an
 * id, streams without a direct url, and subtitles without a url. Each block parses one reply type
 * and checks only what survives parsing.
 */
package com.norteren.doevstream.core.network.model

import com.norteren.doevstream.core.network.di.NetworkModule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StremioParsingTest {

    private val gson = NetworkModule.provideGson()

    @Test
    fun readsAddonRepliesInTheShapesAddonsSend() {
        // resources mixes a bare string, an object with a name and an object without one. Only the
        // names are kept, and the empty manifest name falls back to the id.
        val manifest = gson.fromJson(
            """{"id":"org.x","version":"1.0","name":"","resources":["catalog",{"name":"meta","types":["movie"]},{"types":[]}]}""",
            AddonManifest::class.java,
        )
        assertEquals(listOf("catalog", "meta"), manifest.resources)
        assertEquals("org.x", manifest.name)

        val catalog = gson.fromJson(
            """{"metas":[{"id":"tt1","type":"series","name":"A","year":"2011–2019"},{"name":"no id"},{"id":"tt2","year":1999}]}""",
            CatalogResponse::class.java,
        )
        // The range 2011–2019 reduces to its first year, a numeric year is taken as is, and the
        // meta without an id is dropped.
        assertEquals(listOf("tt1" to 2011, "tt2" to 1999), catalog.metas.map { it.id to it.year })
        assertEquals("series", catalog.metas[0].type)

        val streams = gson.fromJson(
            """{"streams":[{"name":"A","url":"https://cdn.example/a.mp4"},{"name":"B","infoHash":"abc"},{"name":"C","externalUrl":"https://x.example"}]}""",
            StreamResponse::class.java,
        )
        // allStreams keeps all three entries. streams keeps A with a url and B with an infoHash,
        // and leaves out C, which has only an externalUrl.
        assertEquals(3, streams.allStreams.size)
        assertEquals(listOf("A", "B"), streams.streams.map { it.name })

        // Subtitles without a url are dropped, not kept as empty entries.
        val subs = gson.fromJson("""{"subtitles":[{"id":"1","url":"https://s.example/1.srt","lang":"eng"},{"id":"2","lang":"ger"}]}""", SubtitleResponse::class.java)
        assertEquals(listOf("eng"), subs.subtitles.map { it.lang })
    }
}
