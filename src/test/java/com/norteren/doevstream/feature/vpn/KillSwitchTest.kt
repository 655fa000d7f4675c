/*
 * Checks KillSwitch.phase, which turns tunnel timing and probe failures into a TunnelPhase. It
 * also checks KillSwitch.decide, which turns that phase and the user's settings into a gate
 * decision, a reason and a banner flag.
 */
package com.norteren.doevstream.feature.vpn

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KillSwitchTest {

    @Test
    fun gatesTrafficWhenTheTunnelDrops() {
        val now = 1_000_000L
        // Worked: at now = 1,000,000 the last handshake is one millisecond older than
        // HANDSHAKE_STALE_MS, which is enough to make a running tunnel STALE.
        val stale = KillSwitch.phase(running = true, startedAtMs = 0, nowMs = now, lastHandshakeMs = now - KillSwitch.HANDSHAKE_STALE_MS - 1, probeFailures = 0)
        assertEquals(TunnelPhase.STALE, stale)
        assertEquals(TunnelPhase.UP, KillSwitch.phase(true, 0, now, now - 1_000, 0))
        // A fresh handshake does not help once probe failures reach PROBE_FAILURES.
        assertEquals(TunnelPhase.STALE, KillSwitch.phase(true, 0, now, now - 1_000, KillSwitch.PROBE_FAILURES))
        // A tunnel started 1 s ago with no handshake yet reads as CONNECTING; one that is not
        // running is DOWN whatever the handshake.
        assertEquals(TunnelPhase.CONNECTING, KillSwitch.phase(true, now - 1_000, now, 0, 0))
        assertEquals(TunnelPhase.DOWN, KillSwitch.phase(false, 0, now, now, 0))

        val dropped = KillSwitch.decide(KillSwitchInput(enabled = true, killSwitch = true, tunnel = stale, otherVpn = false, everUp = true))
        assertEquals(KillSwitchDecision.Kind.DISCONNECTED, dropped.kind)
        assertTrue(dropped.banner)
        // While first connecting, never up before, traffic is gated with REASON_CONNECTING but no
        // banner is shown.
        val starting = KillSwitch.decide(KillSwitchInput(true, true, TunnelPhase.CONNECTING, otherVpn = false, everUp = false))
        assertEquals(KillSwitchDecision.REASON_CONNECTING, starting.gateReason)
        assertFalse(starting.banner)
        assertEquals(KillSwitchDecision.Kind.OFF, KillSwitch.decide(KillSwitchInput(false, true, TunnelPhase.DOWN, false, true)).kind)
        // When another VPN is active there is no gate reason, even with the tunnel down and the
        // kill switch on.
        assertEquals(null, KillSwitch.decide(KillSwitchInput(true, true, TunnelPhase.DOWN, otherVpn = true, everUp = true)).gateReason)
    }
}
