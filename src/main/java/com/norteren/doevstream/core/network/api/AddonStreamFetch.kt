package com.norteren.doevstream.core.network.api

import com.norteren.doevstream.core.network.SafeLog
import com.google.gson.JsonParseException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import retrofit2.HttpException

/**
 * Fetches streams from a Stremio add-on, retrying when the outcome looks transient:
 *
 *  - HTTP statuses listed in [RETRIABLE_CODES] (403/408/425/429/5xx/52x).
 *  - Failures without an HTTP status: connection / socket errors, timeouts, unparsable bodies
 *    and any other exception.
 *  - **Per-attempt timeout**, so a wedged connection can never hang the call forever.
 *
 * Other HTTP statuses are not retried; a 404 is reported as an empty stream list.
 *
 * At most [attempts] tries with a short backoff, and a `Retry-After` longer than
 * [MAX_RETRY_AFTER_MS] ends the retries instead of waiting that long. Cancellation is rethrown;
 * every other failure is returned as [StreamFetchResult.Failed].
 */
suspend fun fetchStreamsWithRetry(
    service: StremioAddonService,
    url: String,
    attempts: Int = 3,
    attemptTimeoutMs: Long = 12_000L,
    tag: String = "AddonStreams",
): StreamFetchResult {
    // Used only for logging; an unparsable URL falls back to "add-on".
    val host = runCatching { URL(url).host }.getOrNull() ?: "add-on"
    // Returned only if attempts is zero or less, since the loop then never runs.
    var outcome: StreamFetchResult.Failed = StreamFetchResult.Failed("unknown", null)
    var retryHintMs: Long? = null
    var attempt = 0

    while (attempt < attempts) {
        attempt++
        retryHintMs = null
        outcome = try {
            // Bounds this attempt only; null means the time ran out.
            val streams = withTimeoutOrNull(attemptTimeoutMs) { service.getStreams(url).streams }
            if (streams != null) {
                return StreamFetchResult.Ok(streams)
            }
            StreamFetchResult.Failed("timeout", null)
        } catch (cancelled: CancellationException) {
            // Never swallow cancellation — the surrounding coroutine needs it propagated.
            throw cancelled
        } catch (e: HttpException) {
            val code = e.code()
            if (code == 404) {
                // "No streams available" — never retried.
                return StreamFetchResult.Ok(emptyList())
            }
            retryHintMs = parseRetryAfterSeconds(e.response()?.headers()?.get("Retry-After"))?.times(1000)
            StreamFetchResult.Failed("HTTP $code", code)
        } catch (_: JsonParseException) {
            StreamFetchResult.Failed("not JSON", null)
        } catch (e: IOException) {
            StreamFetchResult.Failed(
                if (e is SocketTimeoutException) "timeout" else "no connection",
                null,
            )
        } catch (e: Exception) {
            StreamFetchResult.Failed(e.javaClass.simpleName, null)
        }

        val code = outcome.httpCode
        // No code means a timeout, connection error, bad JSON or another exception, and all of
        // these are retried.
        val transient = code == null || code in RETRIABLE_CODES
        val retryWait = retryHintMs
        // Ends on a non-retriable status, on the last attempt, or on a Retry-After above
        // MAX_RETRY_AFTER_MS. For example, "Retry-After: 10" becomes 10000 ms and stops the loop
        // at once.
        if (!transient || attempt == attempts || (retryWait != null && retryWait > MAX_RETRY_AFTER_MS)) {
            break
        }
        // Without a hint the wait is 1500 ms after attempt 1 and 3000 ms after attempt 2, capped
        // at 4000 ms. A hint of 0 retries immediately.
        delay(retryWait ?: minOf(1_500L * attempt, 4_000L))
    }

    // All attempts exhausted (or the failure was permanent). Log once, in its final form.
    SafeLog.w(tag, "streams from $host failed after $attempt attempt(s): ${outcome.reason}")
    return outcome
}

// HTTP statuses worth one more attempt: 403/408/425/429 + gateway/5xx + Cloudflare 52x/530.
// (404 is handled as "no streams"; other statuses are not retried.)
private val RETRIABLE_CODES = setOf(
    403, 408, 425, 429,
    500, 502, 503, 504,
    520, 521, 522, 523, 524, 525, 526, 527, 530,
)

// Never sleep longer than this for a server-suggested Retry-After: beyond it we give up.
private const val MAX_RETRY_AFTER_MS = 6_000L

// Only the delta-seconds form is honoured; an HTTP-date is ignored.
private fun parseRetryAfterSeconds(header: String?): Long? = header?.trim()?.toLongOrNull()
