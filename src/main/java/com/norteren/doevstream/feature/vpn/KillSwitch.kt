package com.norteren.doevstream.feature.vpn

/**
 * Single place for the tunnel phase and the kill-switch decision, so every caller gets the
 * same verdict for the same tunnel at the same instant.
 */
object KillSwitch {

    /** UP → STALE: the last handshake is older than this. */
    const val HANDSHAKE_STALE_MS = 200_000L

    /** CONNECTING → STALE: the tunnel is running but no handshake arrived this long after start. */
    const val FIRST_HANDSHAKE_MS = 20_000L

    /** Consecutive failed probes after which the tunnel counts as dead. */
    const val PROBE_FAILURES = 2

    /**
     * What the tunnel is **doing**, from its symptoms.
     *
     * The order of the checks matters:
     *  1. `!running` comes first: a stopped tunnel is DOWN regardless of anything else.
     *  2. `probeFailures` before the handshake age: failing probes mark the tunnel STALE even
     *     when the handshake still looks recent.
     *  3. With a handshake, it is STALE once older than [HANDSHAKE_STALE_MS]; without one, the
     *     tunnel is CONNECTING until [FIRST_HANDSHAKE_MS] have passed since `startedAtMs`.
     */
    fun phase(
        running: Boolean,
        startedAtMs: Long,
        nowMs: Long,
        lastHandshakeMs: Long,
        probeFailures: Int,
    ): TunnelPhase = when {
        !running -> TunnelPhase.DOWN
        // Two failed probes mark the tunnel STALE even one second after a handshake.
        probeFailures >= PROBE_FAILURES -> TunnelPhase.STALE
        // Strict >: handshake at 1_000_000 is still UP at now 1_200_000 and STALE at 1_200_001.
        lastHandshakeMs > 0 && nowMs - lastHandshakeMs > HANDSHAKE_STALE_MS -> TunnelPhase.STALE
        // A value ≤ 0 means no handshake yet. Started at 0, it's still CONNECTING at 20_000 and
        // STALE at 20_001.
        lastHandshakeMs <= 0 && nowMs - startedAtMs > FIRST_HANDSHAKE_MS -> TunnelPhase.STALE
        lastHandshakeMs <= 0 -> TunnelPhase.CONNECTING
        else -> TunnelPhase.UP
    }

    /**
     * The state of the dashboard and, at the same time, why traffic is gated.
     *
     * OFF comes before everything: with the feature disabled nothing is reported or gated. A gate
     * reason is only given when the kill switch is on.
     */
    fun decide(i: KillSwitchInput): KillSwitchDecision = when {
        // Checked first, so a disabled feature reports OFF even while the tunnel is UP.
        !i.enabled -> KillSwitchDecision(KillSwitchDecision.Kind.OFF, gateReason = null)
        i.tunnel == TunnelPhase.UP -> KillSwitchDecision(KillSwitchDecision.Kind.CONNECTED, gateReason = null)
        // Checked after UP, so our own live tunnel wins over another VPN. OTHER_VPN never gates
        // traffic.
        i.otherVpn -> KillSwitchDecision(KillSwitchDecision.Kind.OTHER_VPN, gateReason = null)
        // CONNECTING only means "connecting" if this process never had the tunnel up.
        i.tunnel == TunnelPhase.CONNECTING && !i.everUp ->
            KillSwitchDecision(
                KillSwitchDecision.Kind.CONNECTING,
                if (i.killSwitch) KillSwitchDecision.REASON_CONNECTING else null,
            )
        // CONNECTING after having been up, DOWN and STALE all count as a drop.
        else -> KillSwitchDecision(
            KillSwitchDecision.Kind.DISCONNECTED,
            gateReason = if (i.killSwitch) KillSwitchDecision.REASON_DROPPED else null,
        )
    }
}
