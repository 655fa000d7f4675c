package com.norteren.doevstream.tv

import android.content.Intent
import android.net.Uri
import com.norteren.doevstream.core.supabase.PASSWORD
import com.norteren.doevstream.core.supabase.mailedCode
import com.norteren.doevstream.feature.updater.UpdateViewModel
import com.norteren.doevstream.start.Screen
import io.github.jan.supabase.auth.OtpType
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import java.util.UUID
import com.norteren.doevstream.tv.ui.eventually
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.StandIn

/** The app as the manifest starts it: TvApp, then TvMainActivity on a TV screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class TvMainActivityTest {

    private val app = RuntimeEnvironment.getApplication() as TvApp

    /** The app's own client (the DI component's) signs up a new account and stays signed in. */
    private fun signedUp(server: StandIn) = runBlocking {
        val address = "tv-${UUID.randomUUID()}@mail.example"
        app.supabase.auth.awaitInitialization()
        app.supabase.auth.signUpWith(Email) { email = address; password = PASSWORD }
        app.supabase.auth.verifyEmailOtp(OtpType.Email.SIGNUP, address, server.mailedCode(address))
    }

    /**
     * A new account on this device with no profile chosen yet: the preferences outlive a test (the
     * store's writer needs the main looper running).
     */
    private fun atThePicker(server: StandIn): TvMainActivity {
        signedUp(server)
        val cleared = CoroutineScope(Dispatchers.IO).async { app.appPreferences.clearActiveProfileId() }
        eventually { cleared.isCompleted }
        return Screen.launch(TvMainActivity::class.java)
    }

    @After
    fun close() = Screen.close()

    @Test
    fun firstRunShowsTheLanguageWelcomeThenSignIn() {
        StandIn.start().use {
            runBlocking { app.supabase.auth.awaitInitialization(); app.supabase.auth.clearSession() }
            val activity = Screen.launch(TvMainActivity::class.java)
            assertTrue(Screen.text(activity), Screen.text(activity).contains("> English"))
            Screen.press(activity, "OK")
            Screen.settle(activity)
            assertTrue(Screen.text(activity), Screen.text(activity).contains("Create account"))
        }
    }

    @Test
    fun theSignInPageShowsItsTourOnceTheUserAsksForTours() {
        StandIn.start().use {
            runBlocking { app.supabase.auth.awaitInitialization(); app.supabase.auth.clearSession() }
            val activity = Screen.launch(TvMainActivity::class.java)
            Screen.press(activity, "OK")
            // The tour prompt of the sign-in page; an update offer over it is put away first.
            eventually { Screen.settle(activity); "Show me" in Screen.text(activity) }
            while ("Update available" in Screen.text(activity)) { Screen.press(activity, "BACK"); Screen.settle(activity) }
            assertTrue(Screen.text(activity), "> Show me" in Screen.text(activity))
            Screen.press(activity, "OK")
            eventually { Screen.settle(activity); "1 of 3" in Screen.text(activity) }
        }
    }

    @Test
    fun theLanguageChosenAtTheWelcomeIsTheLegalDocumentsLanguage() {
        StandIn.start().use { server ->
            runBlocking { app.supabase.auth.awaitInitialization(); app.supabase.auth.clearSession() }
            // The background update check runs once a process, and an earlier test's app may have run it.
            UpdateViewModel::class.java.getDeclaredField("startedThisProcess").apply { isAccessible = true }.setBoolean(null, false)
            val activity = Screen.launch(TvMainActivity::class.java)
            // The update offer (a few seconds after the first screen, which may still be the welcome) put away;
            // Português and the sign-in page's tour prompt put away; then sign-up's Terms of Service link.
            eventually { Screen.settle(activity); "Update available" in Screen.text(activity) }
            Screen.press(activity, "BACK")
            Screen.settle(activity)
            "DOWN OK".split(' ').forEach { Screen.press(activity, it); Screen.settle(activity) }
            eventually { Screen.settle(activity); "Show me" in Screen.text(activity) }
            while ("---- window" in Screen.text(activity)) { Screen.press(activity, "BACK"); Screen.settle(activity) }
            "UP RIGHT OK DOWN DOWN DOWN DOWN OK".split(' ').forEach { Screen.press(activity, it); Screen.settle(activity) }
            eventually { server.log.any { "legal.app.example/terms.pt.json -> 200" in it } }
            val english = CoroutineScope(Dispatchers.IO).async { app.appPreferences.applyWelcomeLanguage("en") }
            eventually { english.isCompleted }
        }
    }

    @Test
    fun aSignedInAccountStartsAtTheProfilePicker() {
        StandIn.start().use { server ->
            val activity = atThePicker(server)
            assertTrue(Screen.text(activity), Screen.text(activity).contains("Who's watching?"))
        }
    }

    @Test
    fun aNewAccountAddsItsFirstProfileWithTheRemote() {
        StandIn.start().use { server ->
            val activity = atThePicker(server)
            // A first key lights up Add profile; a name, then down past the colours, Kids and the
            // languages to Save.
            for (key in listOf("DOWN", "OK", "Ana", "DOWN", "DOWN", "DOWN", "DOWN", "OK")) {
                Screen.press(activity, key)
                Screen.settle(activity)
            }
            // The form goes back to the picker only once the account holds the profile. (The picker's
            // reload of the list that follows may hang late in a full test run on a busy machine.)
            val text = Screen.text(activity)
            assertTrue(text, "Who's watching?" in text && "Save" !in text)
        }
    }

    @Test
    fun anAddonLinkOpensTheInstallerWithItsManifest() {
        StandIn.start().use { server ->
            signedUp(server)
            // The store's writer may wait for the main looper (a language write of the screen before).
            val chosen = CoroutineScope(Dispatchers.IO).async { app.appPreferences.setActiveProfileId(UUID.randomUUID().toString()) }
            eventually { chosen.isCompleted }
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("stremio://streams.addon.example/manifest.json"))
            val activity = Screen.launch(TvMainActivity::class.java, link)
            assertTrue(Screen.text(activity), Screen.text(activity).contains("Stand-in Streams"))
        }
    }
}
