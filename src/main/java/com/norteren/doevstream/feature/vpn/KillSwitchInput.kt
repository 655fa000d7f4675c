package com.norteren.doevstream.feature.vpn

/** Inputs to [KillSwitch.decide]. */
data class KillSwitchInput(
    val enabled: Boolean,
    val killSwitch: Boolean,
    val tunnel: TunnelPhase,
    val otherVpn: Boolean,
    /**
     * Whether this process ever held the tunnel up. It's what separates "connecting"
     * (start-up) from "dropped" (loss). Session memory only.
     */
    val everUp: Boolean,
)
