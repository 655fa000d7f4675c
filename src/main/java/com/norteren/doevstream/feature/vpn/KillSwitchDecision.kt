package com.norteren.doevstream.feature.vpn

data class KillSwitchDecision(
    val kind: Kind,
    /** Why traffic is gated, or null when it isn't. */
    val gateReason: String?,
) {
    enum class Kind { OFF, CONNECTING, CONNECTED, DISCONNECTED, OTHER_VPN }

    /** Whether traffic is gated because the tunnel dropped (vs. the connection still starting). */
    val banner: Boolean get() = gateReason == REASON_DROPPED

    companion object {
        /**
         * banner compares gateReason against these strings, so changing a value changes when the
         * banner shows.
         */
        const val REASON_CONNECTING = "connecting"
        const val REASON_DROPPED = "dropped"
    }
}
