/*
 * Runs TraktAuthInterceptor inside a real OkHttp client against a local JDK HttpServer that echoes
 * the Authorization header it received, or "none" when there is none. Between calls the test flips
 * the interceptor's two mutable fields, accessToken and needsReauth. Each assertion therefore
 * shows how the current state shapes the next request.
 */
package com.norteren.doevstream.core.network.interceptor

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TraktAuthInterceptorTest {

    @Test
    fun signsRequestsAndHoldsThemBackUntilTraktIsRelinked() {
        // Port 0 lets the system pick a free port, which is read back through server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val bytes = (ex.requestHeaders.getFirst("Authorization") ?: "none").toByteArray()
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            start()
        }
        try {
            val auth = TraktAuthInterceptor()
            val client = OkHttpClient.Builder().addInterceptor(auth).build()
            val base = "http://127.0.0.1:${server.address.port}"
            fun get(path: String) = client.newCall(Request.Builder().url(base + path).build()).execute()
                .use { it.code to it.body!!.string() }

            // With no token set, no header is added.
            assertEquals(200 to "none", get("/sync/history"))
            auth.accessToken = "abc"
            assertEquals(200 to "Bearer abc", get("/sync/history"))
            // Needing a re-link answers 401 locally, except for the OAuth endpoints.
            auth.needsReauth = true
            // The server always answers 200, so this 401 with an empty body comes from the
            // interceptor without any request going out.
            assertEquals(401 to "", get("/sync/history"))
            assertEquals(200 to "Bearer abc", get("/oauth/device/token"))
        } finally {
            // stop(0) shuts the server down without a grace period, and the finally makes it run
            // even when an assertion fails.
            server.stop(0)
        }
    }
}
