package com.norteren.doevstream.feature.vpn

/** Display-safe summary of a config (no key material). */
data class VpnConfigInfo(
    val server: String,
    val port: Int,
    val dns: List<String>,
    val addresses: List<String>,
)
