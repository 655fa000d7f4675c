/*
 * Walks one device pairing between two AppSupabase instances on one StandIn server. The signed-out
 * TV creates a pairing and polls it. A signed-in phone writes its session tokens into the
 * device_pairings row matched by the user code, and the TV imports them. A poll returns null until
 * tokens are present, and null again after the one poll that returned them.
 */
package com.norteren.doevstream.core.supabase

import io.github.jan.supabase.postgrest.from
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class DevicePairingRepositoryTest {

    @Test
    fun aTvPairedByASignedInPhoneImportsTheSessionOnce() = runBlocking {
        StandIn.start().use { server ->
            val email = "pair-${UUID.randomUUID()}@mail.example"
            AppSupabase().use { tv ->
                tv.signedOut()
                val pairing = DevicePairingRepository(tv.supabase)
                // The handle holds the token the TV polls with and the userCode the phone matches
                // on.
                val handle = pairing.createPairing("Living room TV")
                // No tokens have been written yet, so the poll is null.
                assertNull(pairing.pollPairing(handle.token))

                // The phone, signed in, approves the code the TV shows with its session.
                AppSupabase().use { phone ->
                    val session = phone.signedUp(server, email).auth.currentSession()!!
                    // The phone updates the row straight through the client, filtered by
                    // user_code, with its access token, refresh token and expiry.
                    phone.supabase.from("device_pairings").update({
                        set("access_token", session.accessToken)
                        set("refresh_token", session.refreshToken)
                        set("session_expires_at", session.expiresAt)
                    }) { filter { eq("user_code", handle.userCode!!) } }
                }

                val paired = pairing.pollPairing(handle.token)!!
                // importSession signs the TV in with the phone's tokens and expiry.
                tv.auth.importSession(paired.accessToken, paired.refreshToken, paired.expiresAt).getOrThrow()
                assertEquals(email, tv.auth.currentUser?.email)
                // A poll after the successful one returns null, so the tokens are handed out once.
                assertNull(pairing.pollPairing(handle.token))
            }
        }
    }
}
