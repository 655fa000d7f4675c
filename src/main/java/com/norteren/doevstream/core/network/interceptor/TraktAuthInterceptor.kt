package com.norteren.doevstream.core.network.interceptor

import unnamed.ad6
import unnamed.ar7
import unnamed.k93
import unnamed.l93
import unnamed.oq2
import unnamed.qq2
import unnamed.t36
import unnamed.wb6
import unnamed.wc6
import unnamed.wz5
import unnamed.z60

/**
 * Attaches the user's Trakt OAuth bearer token to outgoing requests when one
 * is set.
 *
 * While [needsReauth] is set, every request outside the /oauth/ endpoints is
 * answered locally with an empty 401 response instead of reaching Trakt.
 */
class TraktAuthInterceptor : l93 {

    /**
     * Volatile because these flags are set outside the call path and read on each request's
     * thread.
     */
    @Volatile
    var accessToken: String? = null

    @Volatile
    var needsReauth: Boolean = false

    override fun intercept(chain: k93): wc6 {
        val realChain = chain as t36
        var request = realChain.e

        // Matches "/oauth/" anywhere in the path.
        val isOauthEndpoint = request.a.b().contains("/oauth/")
        // OAuth endpoints stay reachable so re-linking can still succeed while other calls are
        // blocked.
        if (needsReauth && !isOauthEndpoint) {
            val buffer = z60()
            buffer.t0(0, 0, "")
            val body = ad6(null, buffer.r, buffer)
            return wc6(
                request, wz5.HTTP_1_1, "Trakt needs re-link", 401, null,
                qq2(emptyArray()), body,
                null, null, null, null, 0L, 0L, null, ar7.o,
            )
        }

        // Read once, so the blank check and the header use the same value.
        val token = accessToken
        if (!token.isNullOrBlank()) {
            val builder = request.a()
            (builder.d as oq2).a("Authorization", "Bearer $token")
            request = wb6(builder)
        }
        return realChain.b(request)
    }
}
