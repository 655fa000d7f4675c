/*
 * Runs the TV pairing flow. TvPairingViewModel gets a user code through DevicePairingRepository. A
 * second AppSupabase, signed in as the phone, writes its session tokens into the device_pairings
 * row that holds that code. The TV's view model then picks up that session by itself, and
 * AuthViewModel.applySession uses it to sign the TV in as the phone's account.
 */
package com.norteren.doevstream.tv.ui.auth

import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.core.supabase.DevicePairingRepository
import com.norteren.doevstream.tv.ui.eventually
import io.github.jan.supabase.postgrest.from
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class TvPairingViewModelTest {

    @Test
    fun theTvShowsACodeAndIsSignedInOnceThePhoneApprovesIt() = runBlocking {
        StandIn.start().use { server ->
            val email = "tv-pair-${UUID.randomUUID()}@mail.example"
            AppSupabase().use { tv ->
                tv.signedOut()
                val pairing = TvPairingViewModel(tv.app, DevicePairingRepository(tv.supabase))
                // The code arrives asynchronously, so it is awaited before the non-null read
                // below.
                eventually { pairing.state.value.userCode != null }
                val code = pairing.state.value.userCode!!

                // The phone, signed in, approves the code shown on the TV.
                AppSupabase().use { phone ->
                    val session = phone.signedUp(server, email).auth.currentSession()!!
                    // The update filters on user_code, so only the pairing the TV started receives
                    // the tokens.
                    phone.supabase.from("device_pairings").update({
                        set("access_token", session.accessToken)
                        set("refresh_token", session.refreshToken)
                        set("session_expires_at", session.expiresAt)
                    }) { filter { eq("user_code", code) } }
                }

                // The test does nothing to push the change to the TV; it only waits for
                // state.session to be filled.
                eventually { pairing.state.value.session != null }
                // The pairing must not be marked expired at the moment its session arrives.
                assertFalse(pairing.state.value.expired)
                AuthViewModel(tv.auth).applySession(pairing.state.value.session!!).getOrThrow()
                assertEquals(email, tv.auth.currentUser?.email)
            }
        }
    }
}
