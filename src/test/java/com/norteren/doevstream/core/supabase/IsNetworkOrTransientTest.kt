/*
 * Tables exceptions against whether they count as network or transient, and checks case by case
 * that the extension and the plain function agree.
 */
package com.norteren.doevstream.core.supabase

import io.github.jan.supabase.exceptions.HttpRequestException
import io.github.jan.supabase.exceptions.RestException
import io.ktor.client.request.HttpRequestBuilder
import java.io.IOException
import java.net.SocketTimeoutException
import kotlinx.coroutines.CancellationException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IsNetworkOrTransientTest {

    /**
     * Only the HTTP status differs between the RestException cases.
     */
    private fun rest(status: Int) = RestException("error", "description", status, "")

    @Test
    fun retriesNetworkFailuresAndBusyServersButNotRefusedRequests() {
        // Plain and wrapped I/O failures count, the wrapped one being the cause of a
        // RuntimeException. Statuses 503, 429 and 408 count. 403, 409, a state error and a
        // cancellation do not.
        val cases = mapOf(
            IOException("network paused") to true,
            SocketTimeoutException() to true,
            HttpRequestException("unreachable", HttpRequestBuilder()) to true,
            RuntimeException("wrapped", IOException("reset")) to true,
            rest(503) to true,
            rest(429) to true,
            rest(408) to true,
            rest(403) to false,
            rest(409) to false,
            IllegalStateException("Not authenticated") to false,
            CancellationException("left the screen") to false,
        )
        // The exception's text serves as the assertion message, so a failure names its case.
        cases.forEach { (e, transient) ->
            assertEquals(e.toString(), transient, e.isNetworkOrTransient())
            assertEquals(e.toString(), transient, isNetworkOrTransient(e))
        }
    }
}
