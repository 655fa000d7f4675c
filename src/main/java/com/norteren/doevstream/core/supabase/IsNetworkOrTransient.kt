package com.norteren.doevstream.core.supabase

import io.github.jan.supabase.exceptions.HttpRequestException
import io.github.jan.supabase.exceptions.RestException
import java.io.IOException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.serialization.json.Json

/**
 * Whether a failed Supabase call may succeed when tried again later: no connection, a timeout,
 * or a server that is busy or failing (HTTP 408, 429, 5xx). Errors the server gave for the
 * request itself (other 4xx, bad data) and cancellation are not. The cause chain is searched.
 */
fun Throwable.isNetworkOrTransient(): Boolean {
    var e: Throwable? = this
    var depth = 0
    while (e != null && depth < 8) {
        when (e) {
            is TimeoutCancellationException -> return true
            is IOException, is HttpRequestException -> return true
            is RestException -> return e.statusCode == 408 || e.statusCode == 429 || e.statusCode >= 500
        }
        if (e.cause === e) break
        e = e.cause
        depth++
    }
    return false
}

/** The same test, called as a function. */
@JvmName("isNetworkOrTransientOf")
fun isNetworkOrTransient(e: Throwable): Boolean = e.isNetworkOrTransient()

/** The JSON of rows queued for a later retry: every field written, unknown keys ignored. */
internal val syncJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}
