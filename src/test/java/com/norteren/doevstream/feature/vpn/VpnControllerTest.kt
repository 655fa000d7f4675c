/*
 * Runs VpnController with Robolectric's VpnService shadow and GoBackend through connect,
 * disconnect, mode and kill-switch changes, the IP check, and app start-up. setUp resets
 * VpnFixture, takes the controller and its VpnStore, and adds one "Home" config. tearDown
 * disconnects and waits for Off, so the next test starts from there. NetworkGate's state shows
 * whether traffic would pass, so the tests read it after each change.
 */
package com.norteren.doevstream.feature.vpn

import android.content.Context
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowVpnService
import com.norteren.doevstream.core.network.NetworkGate
import com.wireguard.android.backend.GoBackend
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class VpnControllerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var controller: VpnController
    private lateinit var store: VpnStore

    @Before
    fun setUp() {
        VpnFixture.reset()
        controller = VpnController.get(context)
        store = controller.getStore()
        store.add("Home", VpnFixture.config())
        // The user has given Android's VPN consent.
        ShadowVpnService.setPrepareResult(null)
    }

    @After
    fun tearDown() {
        controller.disconnect()
        VpnFixture.waitFor("off") { controller.status.value == VpnStatus.Off }
    }

    @Test
    fun connectsAndDisconnects() {
        // A non-null prepare result is the Intent Android would need to show to ask for consent,
        // so connect returns false and reports "permission".
        ShadowVpnService.setPrepareResult(Intent())
        // Android's VPN consent comes first.
        assertFalse(runBlocking { controller.connect() })
        assertEquals("permission", controller.error.value)
        ShadowVpnService.setPrepareResult(null)

        assertTrue(runBlocking { controller.connect() })
        val up = controller.status.value as VpnStatus.Connected
        assertEquals("vpn.example.test", up.server)
        // Connecting turns the stored enabled flag on, and disconnecting turns it off again.
        assertTrue(store.settings.value.enabled)

        controller.disconnect()
        VpnFixture.waitFor("off") { controller.status.value == VpnStatus.Off }
        assertFalse(store.settings.value.enabled)
        // After a plain disconnect the gate is open.
        assertEquals(NetworkGate.State.Open, NetworkGate.state.value)
    }

    @Test
    fun appOnlyModeConfinesTheTunnelToTheAppAndWholeDeviceDoesNot() {
        runBlocking { controller.connect() }
        // In the mode the store starts with, includedApplications lists only this app's package.
        assertEquals(setOf(context.packageName), GoBackend.lastConfig().`interface`.includedApplications)

        val before = GoBackend.lastConfig()
        store.setMode(VpnMode.WHOLE_DEVICE)
        controller.settingsChanged(true)
        // The identity comparison with !== shows the backend received a new config, not merely
        // that the status is Connected.
        VpnFixture.waitFor("re-dial") { GoBackend.lastConfig() !== before && controller.status.value is VpnStatus.Connected }
        // WHOLE_DEVICE leaves includedApplications empty, which WireGuard reads as routing every
        // app.
        assertTrue(GoBackend.lastConfig().`interface`.includedApplications.isEmpty())
    }

    @Test
    fun killSwitchBlocksTrafficWhileTheTunnelIsDown() {
        runBlocking { controller.connect() }
        assertEquals(NetworkGate.State.Open, NetworkGate.state.value)

        // GoBackend.revoke ends the tunnel from the backend side.
        GoBackend.revoke()
        VpnFixture.waitFor("drop") { controller.status.value == VpnStatus.Disconnected }
        assertEquals(NetworkGate.State.Closed(KillSwitchDecision.REASON_DROPPED), NetworkGate.state.value)
        // While the gate is closed, NetworkGate.check throws an IOException, so requests fail
        // instead of going out.
        assertTrue(runCatching { NetworkGate.check() }.exceptionOrNull() is IOException)
        // The IP check also meets the closed gate and ends as Blocked.
        controller.checkIp()
        VpnFixture.waitFor("ip check") { controller.ipCheck.value == IpCheck.Blocked }

        // Without the kill switch a dropped tunnel lets traffic through.
        store.setKillSwitch(false)
        controller.settingsChanged(false)
        // After settingsChanged the gate opens even though the status stays Disconnected.
        VpnFixture.waitFor("gate open") { NetworkGate.state.value == NetworkGate.State.Open }
        assertEquals(VpnStatus.Disconnected, controller.status.value)
    }

    @Test
    fun ipCheckAsksTheTraceServerThroughTheTunnel() {
        StandIn.start().use { server ->
            runBlocking { controller.connect() }
            controller.checkIp()
            VpnFixture.waitFor("ip check") { controller.ipCheck.value != IpCheck.Running }
            // The server logs exactly one trace request with status 200, and the result is not
            // Blocked.
            assertEquals(1, server.log.count { "GET https://one.one.one.one/cdn-cgi/trace -> 200" in it })
            assertTrue(controller.ipCheck.value != IpCheck.Blocked)
        }
    }

    @Test
    fun autoConnectsAtAppStart() {
        store.setEnabled(true)
        store.setAutoConnect(true)
        VpnStartup().create(context)
        // Traffic waits behind the kill switch until the tunnel is up.
        assertEquals(NetworkGate.State.Closed(KillSwitchDecision.REASON_CONNECTING), NetworkGate.state.value)
        // Once connected, the gate opens.
        VpnFixture.waitFor("auto-connect") { controller.status.value is VpnStatus.Connected }
        assertEquals(NetworkGate.State.Open, NetworkGate.state.value)
    }

    @Test
    fun withoutAutoConnectTheStartTurnsTheVpnOff() {
        store.setEnabled(true)
        VpnStartup().create(context)
        // With enabled set but autoConnect off, start-up clears enabled and leaves the status Off.
        assertFalse(store.settings.value.enabled)
        assertEquals(VpnStatus.Off, controller.status.value)
    }
}
