package com.norteren.doevstream.feature.vpn

import kotlinx.serialization.Serializable

/** داده‌های vault: نسخه و فهرست پیکربندی‌های VPN. */
@Serializable
data class VpnVaultData(
    val v: Int = 1,
    val configs: List<VpnProfile> = emptyList(),
)
