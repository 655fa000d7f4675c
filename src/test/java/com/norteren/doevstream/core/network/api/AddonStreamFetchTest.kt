/*
 * Checks fetchStreamsWithRetry against a scripted addon service that answers each stream request
 * with the next queued outcome. A 503 is retried and the next answer's streams come back; a 404
 * gives an empty Ok; a 400 gives Failed after a single call.
 */
package com.norteren.doevstream.core.network.api

import com.norteren.doevstream.core.network.model.AddonManifest
import com.norteren.doevstream.core.network.model.CatalogResponse
import com.norteren.doevstream.core.network.model.MetaResponse
import com.norteren.doevstream.core.network.model.StreamObject
import com.norteren.doevstream.core.network.model.StreamResponse
import com.norteren.doevstream.core.network.model.SubtitleResponse
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class AddonStreamFetchTest {

    /** Answers stream requests with the given outcomes in turn (an Int is an HTTP error status). */
    private class Addon(vararg outcomes: Any) : StremioAddonService {
        /**
         * Outcomes are used in order; a call beyond the script throws NoSuchElementException from
         * removeFirst, which would fail the test.
         */
        val queue = ArrayDeque(outcomes.toList())
        var calls = 0
        override suspend fun getStreams(url: String): StreamResponse {
            calls++
            val next = queue.removeFirst()
            // An Int outcome becomes an HttpException with that status and an empty body, the same
            // exception Retrofit throws for an error response.
            if (next is Int) throw HttpException(Response.error<Any>(next, "".toResponseBody(null)))
            @Suppress("UNCHECKED_CAST")
            return StreamResponse(next as List<StreamObject>)
        }
        /**
         * The tests call only getStreams; the other methods throw if they are reached.
         */
        override suspend fun getManifest(url: String): AddonManifest = error("unused")
        override suspend fun getCatalog(url: String): CatalogResponse = error("unused")
        override suspend fun getMeta(url: String): MetaResponse = error("unused")
        override suspend fun getSubtitles(url: String): SubtitleResponse = error("unused")
    }

    private val stream = StreamObject(name = "A", url = "https://cdn.example/a.mp4")

    @Test
    fun retriesATransientFailureAndReportsAPermanentOne() = runBlocking {
        // A 503 followed by the stream list means two calls in all, so exactly one retry.
        val flaky = Addon(503, listOf(stream))
        assertEquals(StreamFetchResult.Ok(listOf(stream)), fetchStreamsWithRetry(flaky, "https://a.example/stream/movie/tt1.json"))
        assertEquals(2, flaky.calls)

        val missing = Addon(404)
        assertEquals(StreamFetchResult.Ok(emptyList()), fetchStreamsWithRetry(missing, "https://a.example/stream/movie/tt1.json"))

        val broken = Addon(400)
        // Failed carries the message "HTTP 400" and the code, and calls stays at 1, so a 400 isn't
        // retried.
        assertEquals(StreamFetchResult.Failed("HTTP 400", 400), fetchStreamsWithRetry(broken, "https://a.example/stream/movie/tt1.json"))
        assertEquals(1, broken.calls)
    }
}
