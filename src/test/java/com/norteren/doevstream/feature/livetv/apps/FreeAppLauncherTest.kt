/*
 * Tests FreeAppLauncher.open against the single app in the bundled live catalog, using
 * Robolectric's package manager and its record of started activities.
 */
package com.norteren.doevstream.feature.livetv.apps

import android.content.pm.PackageInfo
import com.norteren.doevstream.feature.livetv.catalog.LiveCatalogRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FreeAppLauncherTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * The catalog must contain exactly one app, or single throws while the test class is being set
     * up.
     */
    private val app = runBlocking { LiveCatalogRepository(context).catalog() }.apps.single()

    @Test
    fun aFreeAppChannelOpensInTheInstalledAppOnThatChannel() {
        // Registering a package under the app's phone package name is what makes the launcher
        // treat the app as installed.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = app.phonePackage!! })

        val outcome = FreeAppLauncher.open(context, app, app.channels.first { it.name == "Free News" })

        assertEquals(FreeAppLauncher.Outcome.OpenedChannel, outcome)
        // nextStartedActivity returns the intent the launcher started: a deep link to the channel,
        // limited to the app's package.
        val intent = shadowOf(context).nextStartedActivity
        assertEquals("freetv://channel/free-news", intent.dataString)
        assertEquals(app.phonePackage, intent.`package`)
    }

    @Test
    fun aFreeAppThatIsNotInstalledOpensItsStorePage() {
        // With nothing installed, opening any channel leads to the store page for the package
        // instead.
        val outcome = FreeAppLauncher.open(context, app, app.channels.first())

        assertEquals(FreeAppLauncher.Outcome.OpenedStore, outcome)
        assertEquals("market://details?id=${app.phonePackage}", shadowOf(context).nextStartedActivity.dataString)
    }
}
