/*
 * Runs the first-launch welcome. WelcomeStore.onAppStart marks it pending on a fresh install.
 * WelcomeViewModel.choose saves the picked language as both the app and welcome language, then
 * calls its callback. A later onAppStart then finds nothing pending.
 */
package com.norteren.doevstream.core.ui.welcome

import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.feature.settings.WelcomeViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WelcomeLanguageTest {

    @Test
    fun firstRunLanguageChoiceIsAppliedAndTheWelcomeIsNotShownAgain() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val prefs = AppPreferences(app)
        WelcomeStore.onAppStart(app)
        assertTrue(WelcomeStore.pending.value)
        // The list starts on the device language when the app offers it, otherwise on English.
        assertEquals("pt", welcomeInitialCode("pt"))
        assertEquals("en", welcomeInitialCode("xx"))

        var done = false
        WelcomeViewModel(prefs, app).choose("pt") { done = true }
        // choose completes asynchronously, so each round idles the main looper to run posted work;
        // the loop gives up after 500 rounds of 10 ms, about five seconds.
        repeat(500) {
            if (!done) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(10)
            }
        }
        assertTrue(done)

        assertEquals("pt", prefs.appLanguage.first())
        assertEquals("pt", prefs.welcomeLanguage.first())
        // Simulates the next launch; both the pending flow and isPending must now be false.
        WelcomeStore.onAppStart(app)
        assertFalse(WelcomeStore.pending.value)
        assertFalse(WelcomeStore.isPending(app))
    }
}
