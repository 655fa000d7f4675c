/*
 * Closed set of VPN connection states, where only Connected carries data: a server name and a
 * start time in milliseconds.
 */
package com.norteren.doevstream.feature.vpn

sealed interface VpnStatus {
    data object Off : VpnStatus

    data object Connecting : VpnStatus

    data class Connected(
        val server: String,
        val sinceMs: Long,
    ) : VpnStatus

    data object Disconnected : VpnStatus

    /** Another VPN holds the slot. */
    data object OtherVpn : VpnStatus
}
