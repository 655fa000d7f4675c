/*
 * Mirrors each collected Boolean into both the repository's interceptor reauth flag and its
 * _needsReauth value, keeping the two in step.
 */
package com.norteren.doevstream.feature.settings

import kotlinx.coroutines.flow.FlowCollector

internal class ReauthCollector(private val repository: TraktRepository) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        repository.authInterceptor.needsReauth = value
        repository._needsReauth.value = value
    }
}
