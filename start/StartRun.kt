package com.norteren.doevstream.start

import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import com.norteren.doevstream.tv.TvMainActivity
import java.io.File
import java.util.prefs.Preferences
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers
import stubs.StandIn

/**
 * The start command (README, "Run the app"): the stand-in server, then TvApp and TvMainActivity on a
 * TV screen. Presses the keys of `-Dkeys` (space-separated: UP DOWN LEFT RIGHT OK BACK ENTER DEL MENU
 * LONGOK ALLOW WAIT HOME FRONT, INTENT for the launcher handing the running app `-Dintent`, `@code` for the
 * newest code the stand-in mailed, anything else typed as text), prints the screen and the toasts shown after
 * each and writes the last one to `-Dshot` (default `target/screen.png`). Kept out of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = [PipWindow::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRun {

    companion object {
        // The coroutines' delays (an effect's `delay`, a timeout) count on the app's clock, the main
        // looper's, as its views' and handlers' do, not on the machine's.
        init { System.setProperty("kotlinx.coroutines.main.delay", "true") }

        /** A clean state: no session that an earlier run stored (read when TvApp starts). */
        @BeforeClass @JvmStatic
        fun forget() = Preferences.userRoot().run { clear(); childrenNames().forEach { node(it).removeNode() }; flush() }
    }

    @Test
    fun run() {
        StandIn.start().use { server ->
            // A TV as a user has one: its own device id, and the VPN consent still to give.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "5e7c0ffee0d0a11d")
            ShadowVpnService.setPrepareResult(Screen.vpnConsent)
            shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
            // Its network is up and validated, as a connected TV reports it (WorkManager's CONNECTED constraint reads this).
            val net = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
            shadowOf(net).setNetworkCapabilities(net.activeNetwork, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
            // -Dintent: the app started as the launcher starts it, e.g. from a Watch Next card (an intent
            // URI); after the keys before INTENT, the running app is handed it.
            val keys = System.getProperty("keys").orEmpty().split(' ').filter { it.isNotBlank() }
            val intent = System.getProperty("intent")?.let { Intent.parseUri(it, 0) }
            Screen.launch(TvMainActivity::class.java, intent.takeIf { "INTENT" !in keys }, framesByClock = true)
            println("== start\n" + Screen.text(Screen.top))
            val toasts = { shadowOf(RuntimeEnvironment.getApplication()).shownToasts }
            var toasted = toasts().size
            for (key in keys) {
                val typed = if (key == "@code") Regex("code is (\\d{6})").find(server.log.last { "code is" in it })!!.groupValues[1] else key
                if (key == "INTENT") Screen.deliver(intent!!) else Screen.press(Screen.top, typed)
                Screen.settle(Screen.top)
                println("== $key\n" + Screen.text(Screen.top))
                toasts().drop(toasted).forEach { println("  ---- toast: " + ReflectionHelpers.getField<String>(Shadow.extract(it), "text")) }
                toasted = toasts().size
            }
            server.log.filter { it.startsWith("e-mail to") }.forEach { println("mail: $it") }
            shadowOf(Looper.getMainLooper()).idle()
            val shot = File(System.getProperty("shot") ?: "target/screen.png")
            Screen.png(Screen.top, shot)
            println("screenshot: ${shot.absolutePath}")
        }
    }
}
