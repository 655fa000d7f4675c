/*
 * Signs a new account up on the server that StandIn.start() opens and registers two devices for it
 * through DeviceRepository. It then checks that TvDevicesViewModel lists both devices and marks as
 * current the one whose id comes from the shared prefs. Removing the other device must leave only
 * the current one on the server. The view model loads and removes asynchronously, so each check
 * waits with eventually.
 */
package com.norteren.doevstream.tv.ui.account

import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.core.supabase.DeviceMetadata
import com.norteren.doevstream.core.supabase.DeviceRepository
import com.norteren.doevstream.tv.ui.eventually
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class TvDevicesViewModelTest {

    @Test
    fun theAccountsDevicesAreListedAndAnotherOneIsRemoved() = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                tv.signedUp(server, "tv-devices-${UUID.randomUUID()}@mail.example")
                val devices = DeviceRepository(tv.supabase, tv.auth, tv.queue)
                val thisDevice = tv.prefs.getOrCreateDeviceId()
                // getOrThrow makes a failed write fail the test here, rather than later at an
                // assertion that would not show the cause.
                devices.upsertCurrent(DeviceMetadata("old-box", "Old box", "android-tv", "1.0.0")).getOrThrow()
                // This device's id is the one getOrCreateDeviceId returned, so it matches the id
                // the view model reads from the same prefs as the current device.
                devices.upsertCurrent(DeviceMetadata(thisDevice, "Living room", "android-tv", "1.3.3")).getOrThrow()

                val vm = TvDevicesViewModel(tv.app, devices, tv.prefs, tv.auth)
                eventually { vm.uiState.value is TvDevicesViewModel.UiState.Loaded }
                val loaded = vm.uiState.value as TvDevicesViewModel.UiState.Loaded
                assertEquals(setOf(thisDevice, "old-box"), loaded.devices.map { it.deviceId }.toSet())
                assertEquals(thisDevice, loaded.currentDeviceId)

                vm.removeDevice("old-box")
                // The test waits both for the list to shrink and for removeState to return to
                // Idle, so the repository is read only after the removal has settled.
                eventually {
                    (vm.uiState.value as? TvDevicesViewModel.UiState.Loaded)?.devices?.size == 1 &&
                        vm.removeState.value is TvDevicesViewModel.RemoveState.Idle
                }
                // The list is read from the server through the repository, not from the view
                // model, so the check covers the deletion itself.
                assertEquals(listOf(thisDevice), devices.list().getOrThrow().map { it.deviceId })
            }
        }
    }
}
