package com.norteren.doevstream.feature.vpn

/** VPN policy + global toggles. */
data class VpnSettings(
    val activeId: String?,
    val mode: VpnMode,
    val killSwitch: Boolean,
    val autoConnect: Boolean,
    val enabled: Boolean,
    val sync: Boolean,
)
