/*
 * Checks a round trip of one profile's settings through the server from StandIn.start. One client
 * signs up and pushes its local preferences for a profile twice. A second client signs in with the
 * same email and pulls the latest copy. SettingsSyncCoordinator allows a push only once
 * localSettingsProfileId matches the profile. The pulled row must carry the later values, the
 * profile and user ids, and every key in TIMING_KEYS.
 */
package com.norteren.doevstream.core.supabase

import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class UserSettingsSyncRepositoryTest {

    @Test
    fun aProfilesSettingsPushedOnOneDeviceArePulledOnAnother() = runBlocking {
        StandIn.start().use { server ->
            val email = "settings-${UUID.randomUUID()}@mail.example"
            val profile = UUID.randomUUID().toString()
            AppSupabase().use { tv ->
                tv.signedUp(server, email)
                val settings = UserSettingsSyncRepository(tv.supabase, tv.auth, tv.queue, tv.prefs)
                val coordinator = SettingsSyncCoordinator()
                // A profile with nothing on the server yet pulls as a successful null, not a
                // failure.
                assertNull(settings.pull(profile).getOrThrow())
                // Nothing is pushed before the local store holds the profile's settings.
                assertFalse(coordinator.mayPush(profile))
                coordinator.localSettingsProfileId = profile
                assertTrue(coordinator.mayPush(profile))
                tv.prefs.setSubtitleLanguage("pt")
                tv.prefs.setAutoplayNext(false)
                settings.push(profile, settings.localSettings().first()).getOrThrow()
                tv.prefs.setSubtitleLanguage("es")
                // Turned back on: the default value is sent too.
                tv.prefs.setAutoplayNext(true)
                // Only this second push's values are expected on the other device: es replaces pt.
                settings.push(profile, settings.localSettings().first()).getOrThrow()

                AppSupabase().use { other ->
                    other.signedOut().auth.signIn(email, PASSWORD).getOrThrow()
                    val pulled = UserSettingsSyncRepository(other.supabase, other.auth, other.queue, other.prefs)
                        .pull(profile).getOrThrow()!!
                    assertEquals(listOf("es", profile, tv.auth.currentUserId, true), listOf(pulled.subtitleLanguage, pulled.profileId, pulled.userId, pulled.autoplayNext))
                    assertTrue(pulled.data!!.keys.containsAll(UserSettingsSyncRepository.TIMING_KEYS))
                }
            }
        }
    }
}
