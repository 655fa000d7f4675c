/*
 * A closed set of receive-side states; because the interface is sealed, a when over it can be
 * exhaustive without an else branch.
 */
package com.norteren.doevstream.feature.iptv.handoff

sealed interface ReceiveState {
    data object Idle : ReceiveState
    data object Starting : ReceiveState
    data object Unlocked : ReceiveState
    /**
     * This is the only state that carries a code and its expiry, and forKey defaults to false when
     * omitted.
     */
    data class Waiting(
        val code: String,
        val deviceName: String,
        val expiresAtMs: Long,
        val forKey: Boolean = false,
    ) : ReceiveState
    data object Adding : ReceiveState
    data class Added(val name: String) : ReceiveState
    data class Failed(val reason: String) : ReceiveState
}
