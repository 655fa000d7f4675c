/*
 * Refresh outcome as a closed set of two cases: Ok carries channel and programme counts plus
 * millis, while Failed carries only a reason string.
 */
package com.norteren.doevstream.feature.iptv.data

sealed interface RefreshResult {
    data class Ok(
        val channels: Int,
        val programmes: Int,
        val millis: Long,
    ) : RefreshResult

    data class Failed(val reason: String) : RefreshResult
}
