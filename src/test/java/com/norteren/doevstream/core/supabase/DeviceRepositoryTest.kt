/*
 * Checks that DeviceRegistrar, started on a background scope after sign-in, registers this
 * installation's device id and app version next to a device added earlier through upsertCurrent.
 * The test polls list until the row appears, then checks newest-seen ordering and deletion by
 * device id.
 */
package com.norteren.doevstream.core.supabase

import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class DeviceRepositoryTest {

    @Test
    fun thisDeviceRegistersOnSignInAndAnotherIsRemoved() = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                tv.signedUp(server, "devices-${UUID.randomUUID()}@mail.example")
                val devices = DeviceRepository(tv.supabase, tv.auth, tv.queue)
                // old-box is written first, so it is the older row in the listing.
                devices.upsertCurrent(DeviceMetadata("old-box", "Old box", "android-tv", "1.0.0")).getOrThrow()

                // getOrCreateDeviceId gives the id the registrar is expected to register.
                val thisDevice = tv.prefs.getOrCreateDeviceId()
                val scope = CoroutineScope(Dispatchers.IO)
                DeviceRegistrar(tv.auth, devices, tv.prefs).start(scope, "android-tv", "1.3.3")
                // Registration runs on its own coroutine, so list is polled every 100 ms for at
                // most 15 seconds.
                val listed = withTimeout(15_000) {
                    var rows = devices.list().getOrThrow()
                    while (rows.none { it.deviceId == thisDevice }) rows = devices.list().getOrThrow().also { delay(100) }
                    rows
                }
                // Cancelling the scope stops the registrar before the assertions.
                scope.cancel()
                // The newest seen first.
                assertEquals(listOf(thisDevice to "1.3.3", "old-box" to "1.0.0"), listed.map { it.deviceId to it.appVersion })

                devices.delete("old-box").getOrThrow()
                // Only the deleted device is gone.
                assertEquals(listOf(thisDevice), devices.list().getOrThrow().map { it.deviceId })
            }
        }
    }
}
