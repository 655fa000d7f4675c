package com.norteren.doevstream.feature.vpn

/**
 * The tunnel's state from its symptoms.
 */
enum class TunnelPhase { DOWN, CONNECTING, UP, STALE }
