package com.norteren.doevstream.core.network.interceptor

import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Attaches the user's Trakt OAuth bearer token to outgoing requests when one
 * is set.
 *
 * While [needsReauth] is set, every request outside the /oauth/ endpoints is
 * answered locally with an empty 401 response instead of reaching Trakt.
 */
class TraktAuthInterceptor : Interceptor {

    /**
     * Volatile because these flags are set outside the call path and read on each request's
     * thread.
     */
    @Volatile
    var accessToken: String? = null

    @Volatile
    var needsReauth: Boolean = false

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        // Matches "/oauth/" anywhere in the path.
        val isOauthEndpoint = request.url.encodedPath.contains("/oauth/")
        // OAuth endpoints stay reachable so re-linking can still succeed while other calls are
        // blocked.
        if (needsReauth && !isOauthEndpoint) {
            val body = "".toResponseBody(null)
            return Response.Builder()
                .request(request).protocol(Protocol.HTTP_1_1).message("Trakt needs re-link").code(401)
                .body(body)
                .build()
        }

        // Read once, so the blank check and the header use the same value.
        val token = accessToken
        if (!token.isNullOrBlank()) {
            val builder = request.newBuilder()
            builder.addHeader("Authorization", "Bearer $token")
            request = builder.build()
        }
        return chain.proceed(request)
    }
}
