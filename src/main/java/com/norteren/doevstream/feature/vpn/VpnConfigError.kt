package com.norteren.doevstream.feature.vpn

/** Structural validation errors of a VPN config. */
enum class VpnConfigError {
    EMPTY, TOO_LARGE, NOT_WIREGUARD,
    BAD_KEY, BAD_ADDRESS, BAD_DNS, NO_PEER, BAD_ENDPOINT,
    NO_ENDPOINT, NO_DNS,
    PARTIAL_ROUTE,
    INVALID,
}
