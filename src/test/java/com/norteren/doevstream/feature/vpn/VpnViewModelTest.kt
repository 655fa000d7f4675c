/*
 * Drives the VPN panel's view model through the store and controller built by VpnModule, under
 * Robolectric. ShadowVpnService is set so that no permission prompt is needed, which lets connect
 * go straight through. The tests add profiles by pasting configs, connect, and check that removing
 * the only profile turns the VPN off. tearDown disconnects the controller and closes the IPTV
 * device, so neither outlives a test.
 */
package com.norteren.doevstream.feature.vpn

import com.norteren.doevstream.feature.iptv.IptvDevice
import com.norteren.doevstream.feature.livetv.eventually
import com.norteren.doevstream.feature.vpn.ui.VpnViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class VpnViewModelTest {
    private val context = RuntimeEnvironment.getApplication()
    private val device = IptvDevice("tv")
    private lateinit var controller: VpnController
    private lateinit var vm: VpnViewModel

    /** The VPN panel's view model as the app's component builds it (VpnModule's store and controller). */
    @Before
    fun setUp() {
        VpnFixture.reset()
        // A null prepare result is what VpnService.prepare gives when permission is already
        // granted.
        ShadowVpnService.setPrepareResult(null)
        controller = VpnModule.controller(context)
        vm = VpnViewModel(context, VpnModule.store(context), controller, device.sync)
    }

    @After
    fun tearDown() {
        controller.disconnect()
        device.close()
    }

    @Test
    fun aPastedConfigIsAddedUnderItsServersNameAndABrokenOneRefusedWithItsError() {
        // add returns the parse error and stores nothing. A config cut off before its [Peer]
        // section gives NO_PEER.
        assertEquals(VpnConfigError.NO_PEER, vm.add("Home", VpnFixture.config().substringBefore("[Peer]")))
        assertTrue(vm.profiles.value.isEmpty())

        // A null result means the profile was added. With a blank name, the profile takes the
        // endpoint's host as its name.
        assertNull(vm.add("  ", VpnFixture.config("nl.vpn.example.test")))
        assertEquals(listOf("nl.vpn.example.test"), vm.profiles.value.map { it.name })
        assertTrue(vm.licenseText().contains("Apache License, Version 2.0"))
    }

    @Test
    fun removingTheLastProfileWhileConnectedTurnsTheVpnOff() {
        assertNull(vm.add("Home", VpnFixture.config()))
        // The view model connects in its own scope, on the main thread.
        vm.connect()
        eventually { vm.status.value is VpnStatus.Connected }

        vm.remove(vm.profiles.value.single().id)
        // waitFor checks every 20 ms and fails after 10 s.
        VpnFixture.waitFor("off") { vm.status.value == VpnStatus.Off }
        // Going off must also clear the enabled setting, not only change the status.
        assertFalse(vm.settings.value.enabled)
    }
}
