/*
 * Runs UpdateViewModel, UpdateStore and ApkUpdater against StandIn. A newer release is offered,
 * downloaded, verified and handed to Android's package installer. A current install sees UpToDate,
 * and an install below the minimum gets an Offer that stays after dismiss. A download whose hash
 * does not match the release is refused. For each case, model builds a fresh view model configured
 * with "tv" and the installed version code.
 */
package com.norteren.doevstream.feature.updater

import android.content.Context
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class UpdateFlowTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    private fun model(installed: Int) =
        UpdateViewModel(context, UpdateStore(context), ApkUpdater(context)).apply { configure("tv", installed) }

    /**
     * Unlike eventually, this never fails on timeout: it returns after 20 s and leaves the
     * assertion to the caller. It also runs only tasks already due rather than advancing the
     * clock.
     */
    private fun idleUntil(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun aNewerReleaseIsOfferedDownloadedVerifiedAndHandedToTheInstaller() {
        StandIn.start().use {
            // Lets the shadow package manager report that this app may request package installs.
            shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
            val vm = model(installed = 13)
            // check is suspending, so the state is set when runBlocking returns and needs no
            // waiting.
            runBlocking { vm.check(manual = true) }
            val offer = vm.state.value as UpdateUiState.Offer
            assertEquals(14, offer.release.versionCode)
            assertEquals(false, offer.required)

            vm.update()
            // The UI hides once the APK is handed over, and the new installer session shows the
            // handover.
            idleUntil { vm.state.value == UpdateUiState.Hidden }
            assertEquals(UpdateUiState.Hidden, vm.state.value)
            assertEquals(1, context.packageManager.packageInstaller.allSessions.size)
        }
    }

    @Test
    fun anOlderReleaseOffersNothingAndARequiredOneCannotBeDismissed() {
        StandIn.start().use {
            val current = model(installed = 14)
            runBlocking { current.check(manual = true) }
            assertEquals(UpdateUiState.UpToDate, current.state.value)

            val old = model(installed = 11)
            runBlocking { old.check(manual = true) }
            assertTrue((old.state.value as UpdateUiState.Offer).required)
            // Dismissing leaves a required offer in place.
            old.dismiss()
            assertTrue((old.state.value as UpdateUiState.Offer).required)
        }
    }

    @Test
    fun aDownloadWhoseSha256DiffersIsRefused() {
        StandIn.start().use {
            val vm = model(installed = 13)
            runBlocking { vm.check(manual = true) }
            val release = (vm.state.value as UpdateUiState.Offer).release
            val forged = release.copy(sha256 = "0".repeat(64))
            // A separate ApkUpdater downloads the release with a changed sha256, ignoring
            // progress; the mismatch yields BadFile.
            val result = runBlocking { ApkUpdater(context).download(forged) { _, _ -> } }
            assertEquals(DownloadResult.BadFile, result)
        }
    }
}
