/*
 * Checks that settings changed through SettingsViewModel are stored locally and pushed to the
 * active profile's remote settings row. It also checks that nothing is pushed while
 * SettingsSyncCoordinator says the local store holds another profile's settings, and that settings
 * pushed from one device are pulled into the real TvApp's view model. The first two tests build
 * the view model with SettingsApp over one AppSupabase. The third signs a second AppSupabase and
 * the Robolectric TvApp in to the same account, so the push and the pull go through separate
 * clients. pushedSeekStep reads back what the server holds.
 */
package com.norteren.doevstream.feature.settings

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.core.supabase.PASSWORD
import com.norteren.doevstream.core.supabase.RemoteUserSettings
import com.norteren.doevstream.core.supabase.UserSettingsSyncRepository
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.tv.TvApp
import com.norteren.doevstream.tv.TvMainActivity
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class SettingsSyncTest {

    private val email = "settings-${UUID.randomUUID()}@mail.example"

    /**
     * Pulls the profile's row and reads the seek step from its JSON data. The result is null when
     * the row is absent, has no data or lacks the key; a failed pull throws through getOrThrow
     * instead of reading as null.
     */
    private fun AppSupabase.pushedSeekStep(app: SettingsApp, profileId: String): Int? = runBlocking {
        app.settingsSync.pull(profileId).getOrThrow()?.data?.get(UserSettingsSyncRepository.KEY_SEEK_STEP)?.jsonPrimitive?.int
    }

    @Test
    fun aChangedSettingIsStoredAndPushedToTheProfilesRow() = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                tv.signedUp(server, email)
                val app = SettingsApp(tv)
                val ana = app.profiles.create("Ana").getOrThrow()
                // Both the active profile and the coordinator's local-settings profile must name
                // Ana; the next test shows that nothing is pushed when they differ.
                tv.prefs.setActiveProfileId(ana.id)
                // As after the profile's settings were pulled: the local store holds Ana's.
                app.coordinator.localSettingsProfileId = ana.id
                val vm = app.settingsViewModel()

                vm.setSeekStepSeconds(25)
                vm.setSubtitleTextColor(0xFFFFFF00.toInt())
                // The color is an ARGB value: 0xFFFFFF00 is a Long above Int.MAX_VALUE, so toInt()
                // gives the negative Int that the setter and the preferences take.
                eventually { vm.uiState.value.seekStepSeconds == 25 && vm.uiState.value.subtitleTextColor == 0xFFFFFF00.toInt() }
                // The local store already holds both values; the push to the server is awaited
                // separately below.
                assertEquals(25, tv.prefs.seekStepSeconds.first())
                assertEquals(0xFFFFFF00.toInt(), tv.prefs.subtitleTextColor.first())
                eventually { tv.pushedSeekStep(app, ana.id) == 25 }
                // Out of range is clamped before it is stored and pushed.
                vm.setSeekStepSeconds(90)
                // Worked: 90 is stored and pushed as 30, so 30 is the top of the seek-step range.
                eventually { tv.pushedSeekStep(app, ana.id) == 30 }
            }
        }
    }

    @Test
    fun nothingIsPushedWhileTheStoreHoldsAnotherProfilesSettings() = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                tv.signedUp(server, email)
                val app = SettingsApp(tv)
                val ana = app.profiles.create("Ana").getOrThrow()
                val leo = app.profiles.create("Leo").getOrThrow()
                // Leo is active, but the coordinator says the local store holds Ana's settings;
                // under this mismatch the change must stay local.
                tv.prefs.setActiveProfileId(leo.id)
                app.coordinator.localSettingsProfileId = ana.id
                val vm = app.settingsViewModel()

                vm.setSeekStepSeconds(15)
                // The change still shows in the UI state even though it is not pushed.
                eventually { vm.uiState.value.seekStepSeconds == 15 }
                Thread.sleep(500)
                eventually { true }
                // Neither row gets a seek step: not the active profile Leo, nor Ana, whose
                // settings the store holds.
                assertNull(tv.pushedSeekStep(app, leo.id))
                assertNull(tv.pushedSeekStep(app, ana.id))
            }
        }
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    fun settingsAnotherDevicePushedForAProfileAreAppliedHereWhenItIsActive() = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { phone ->
                phone.signedUp(server, email)
                val ana = WatchProfileRepository(phone.supabase, phone.auth, phone.queue).create("Ana").getOrThrow()
                // The phone pushes Ana's settings: the typed fields for subtitle language and
                // autoplay, plus the seek step inside the JSON data object under KEY_SEEK_STEP.
                UserSettingsSyncRepository(phone.supabase, phone.auth, phone.queue, phone.prefs).push(
                    ana.id,
                    RemoteUserSettings(
                        subtitleLanguage = "pt", autoplayNext = false,
                        data = buildJsonObject { put(UserSettingsSyncRepository.KEY_SEEK_STEP, 25) },
                    ),
                ).getOrThrow()

                // The TV, as its DI component joins it, signed in to the same account with Ana active.
                val tv = RuntimeEnvironment.getApplication() as TvApp
                // The TvApp client's auth must finish initializing before the sign-in with the
                // same email and PASSWORD.
                tv.supabase.auth.awaitInitialization()
                tv.supabase.auth.signInWith(Email) { this.email = this@SettingsSyncTest.email; password = PASSWORD }
                tv.appPreferences.setActiveProfileId(ana.id)
                val screen = Robolectric.buildActivity(TvMainActivity::class.java).setup()
                // Taken from the activity's ViewModelProvider, so this is the view model the app's
                // own DI builds, not one from SettingsApp.
                val vm = ViewModelProvider(screen.get())[SettingsViewModel::class.java]

                // The seek step arriving shows the pull ran for Ana; the typed fields checked next
                // come from the same row.
                eventually { vm.uiState.value.seekStepSeconds == 25 }
                assertEquals(listOf("pt", false), listOf(vm.uiState.value.subtitleLanguage, vm.uiState.value.autoplayNext))
                // Closed with the UI's pending work run, so the next test's screens start clean.
                screen.pause().stop().destroy()
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
    }
}
