package com.norteren.doevstream.core.network.interceptor

import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TraktAuthInterceptorTest {

    private val reached = mutableListOf<Request>()

    private fun client(auth: TraktAuthInterceptor) = OkHttpClient.Builder()
        .addInterceptor(auth)
        .addInterceptor { chain ->
            reached += chain.request()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("{}".toResponseBody(null)).build()
        }.build()

    private fun get(c: OkHttpClient, path: String) =
        c.newCall(Request.Builder().url("https://api.trakt.example.test$path").build()).execute().use { it.code }

    @Test
    fun attachesTheTokenAndBlocksCallsWhileTraktNeedsRelinking() {
        val auth = TraktAuthInterceptor()
        val c = client(auth)

        assertEquals(200, get(c, "/sync/history"))
        assertNull(reached.last().header("Authorization"))

        auth.accessToken = "tok"
        assertEquals(200, get(c, "/sync/history"))
        assertEquals("Bearer tok", reached.last().header("Authorization"))

        auth.needsReauth = true
        val before = reached.size
        assertEquals(401, get(c, "/sync/watchlist"))
        assertEquals(before, reached.size)
        // The OAuth endpoints stay reachable so the user can link Trakt again.
        assertEquals(200, get(c, "/oauth/device/token"))
        assertEquals(before + 1, reached.size)
    }
}
