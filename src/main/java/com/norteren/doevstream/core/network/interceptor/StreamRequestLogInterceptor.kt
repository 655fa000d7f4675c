package com.norteren.doevstream.core.network.interceptor

import com.norteren.doevstream.core.network.SafeLog
import java.security.MessageDigest
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Diagnostic interceptor: logs each outgoing stream-add-on call with its
 * config segment masked (see [describe]) together with the response's
 * cache-related headers (`Cache-Control`, `Age`, `CF-Cache-Status`) and
 * whether the response carries a cache response, so a single logcat line
 * shows how the call was served.
 */
class StreamRequestLogInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The response is fetched before the path is checked, so calls that are not logged still
        // return the same response untouched.
        val response = chain.proceed(request)

        val path = request.url.encodedPath
        // Paths without "/stream/" skip logging and pass the response straight through.
        val description = describe(request.url.host, path) ?: return response

        val headers = response.headers
        SafeLog.i(
            TAG,
            "GET $description -> ${response.code}" +
                " cache-control=${headers["Cache-Control"] ?: "-"}" +
                " age=${headers["Age"] ?: "-"}" +
                " cf-cache=${headers["CF-Cache-Status"] ?: "-"}" +
                " okhttpCache=${response.cacheResponse != null}",
        )
        return response
    }

    companion object {
        const val TAG = "AddonStreams"

        /**
         * Rewrites `/{transportUrl}/stream/...` to `host/[cfg#<hash8>]/stream/...`,
         * where `<hash8>` = first 8 hex chars of SHA-256(transportUrl), so the
         * config part of the path is not logged in clear while the rest of the
         * path stays readable. Returns `null` for paths that don't match the
         * stream shape, so those aren't logged by this interceptor at all.
         */
        fun describe(host: String, path: String): String? {
            val marker = "/stream/"
            val index = path.indexOf(marker)
            // Splits at the first "/stream/", so a config segment that itself contains "/stream/"
            // is cut there.
            if (index < 0) return null
            // For "/abc/stream/movie/x.json" the hashed text is "/abc". A path starting with
            // "/stream/" leaves it empty and gets no tag.
            val transportUrl = path.substring(0, index).trimEnd('/')
            val tag = if (transportUrl.isEmpty()) "" else "/[cfg#${hash8(transportUrl)}]"
            return "$host$tag${path.substring(index)}"
        }

        private fun hash8(input: String): String {
            val digest = MessageDigest.getInstance("SHA-256").digest(input.toByteArray())
            // Four digest bytes give eight hex characters. "%02x" prints a negative byte as two
            // digits, e.g. -1 as "ff".
            return digest.take(4).joinToString("") { "%02x".format(it) }
        }
    }
}
