package com.norteren.doevstream.core.supabase

import com.norteren.doevstream.core.network.SafeLog
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.encodedPath

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Tally of outgoing Supabase requests, grouped by the endpoint they hit.
 *
 * Logs under the tag [TAG]. Each request line carries its running total:
 * ```
 * D/SbCount: rest:profiles GET #3 (total 17)
 * ```
 *
 * [snapshot] returns the current tally.
 *
 * No IDs or URLs are logged — counts and endpoint names only.
 */
object SupabaseRequestCounter {

    const val TAG = "SbCount"

    private val counts = ConcurrentHashMap<String, AtomicInteger>()
    private val total = AtomicInteger()

    val plugin = createClientPlugin("SupabaseRequestCounter") {
        // Counts every request as it is started, classified by path and method.
        onRequest { request, _ ->
            record(classify(request.url.encodedPath, request.method.value))
        }
    }

    // Words only (and '-'/'_' inside): rejects IS NULL, schema names with
    // dots, and anything else that isn't a plain endpoint name, so filter
    // contents and identifiers can never reach a log line via this path.
    private val NAME = Regex("^[a-z][a-z0-9_\\-]{0,40}$")

    /**
     * A missing segment, such as index 3 of "/rest/v1/rpc", also yields "?".
     */
    private fun classifyName(segments: List<String>, index: Int): String =
        segments.getOrNull(index)?.takeIf(NAME::matches) ?: "?"

    /** "/rest/v1/devices/" → "rest:devices GET"; names that fail the
     *  endpoint-name check (e.g. control characters) collapse to "?"
     *  rather than leaking into the log. */
    fun classify(path: String, method: String): String {
        // "/rest/v1/rpc/get_feed/" trims to [rest, v1, rpc, get_feed] and gives "rpc:get_feed";
        // index 1 is the API version and is skipped.
        val segments = path.trim('/').split('/')
        return when {
            // Tested before the plain rest case, which would otherwise log "rest:rpc" plus the
            // method.
            segments.getOrNull(0) == "rest" && segments.getOrNull(2) == "rpc" ->
                "rpc:${classifyName(segments, 3)}"

            segments.getOrNull(0) == "rest" -> "rest:${classifyName(segments, 2)} $method"
            segments.getOrNull(0) == "auth" -> "auth:${classifyName(segments, 2)}"
            segments.getOrNull(0) == "functions" -> "fn:${classifyName(segments, 2)}"
            segments.getOrNull(0) == "storage" -> "storage $method"
            else -> "other" // realtime upgrade + any unrecognized endpoint
        }
    }

    fun record(kind: String) {
        // Two separate atomic increments, so under concurrency #n and total in one line can
        // include other threads' requests.
        val n = counts.getOrPut(kind) { AtomicInteger() }.incrementAndGet()
        val all = total.incrementAndGet()
        SafeLog.d(TAG, "$kind #$n (total $all)")
    }

    /**
     * Not atomic with record: a request counted meanwhile may remain in counts but not in total,
     * or the reverse.
     */
    fun reset() {
        counts.clear()
        total.set(0)
    }

    /** Current tally, sorted by kind. */
    fun snapshot(): Map<String, Int> =
        counts.mapValues { it.value.get() }.toSortedMap()
}
