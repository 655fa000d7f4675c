/*
 * Steps a SettingsSyncCoordinator through a pull with an injected clock to show when mayPush lets
 * a local change go out. A push is allowed only for the profile the local store holds, and neither
 * during a remote apply nor shortly after one.
 */
package com.norteren.doevstream.core.supabase

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsSyncCoordinatorTest {

    @Test
    fun localChangesArePushedOnlyForTheProfileHeldAndNotAsAnEchoOfAPull() {
        var clock = 100_000L
        val coordinator = SettingsSyncCoordinator { clock }
        // Before any pull the local store belongs to no profile.
        assertFalse(coordinator.mayPush("p1"))

        coordinator.isApplyingRemote = true
        coordinator.localSettingsProfileId = "p1"
        // While isApplyingRemote is set, even the held profile may not push.
        assertFalse(coordinator.mayPush("p1"))
        coordinator.lastRemoteApplyAt = clock
        coordinator.isApplyingRemote = false
        // The writes of the apply arrive just after it.
        clock += 500
        // 500 ms after the apply, writes still count as its echo.
        assertFalse(coordinator.mayPush("p1"))
        clock += 2_000
        // At 2.5 s the window has passed.
        assertTrue(coordinator.mayPush("p1"))
        // p2 is refused because the store holds p1.
        assertFalse(coordinator.mayPush("p2"))
    }
}
