/*
 * Copies each collected token, null included, into the repository's auth interceptor as its access
 * token.
 */
package com.norteren.doevstream.feature.settings

import kotlinx.coroutines.flow.FlowCollector

internal class TokenCollector(private val repository: TraktRepository) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        repository.authInterceptor.accessToken = value
    }
}
