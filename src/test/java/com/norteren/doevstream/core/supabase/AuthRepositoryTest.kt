/*
 * Exercises AuthRepository's email flows on the StandIn server through AppSupabase. The flows are
 * sign-up pending a mailed code, sign-in and sign-out, and password reset with a recovery code.
 * Each test instance uses a random address, so runs do not share an account. Codes are read from
 * the server's log with mailedCode.
 */
package com.norteren.doevstream.core.supabase

import java.util.UUID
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
class AuthRepositoryTest {

    private val email = "viewer-${UUID.randomUUID()}@mail.example"

    @Test
    fun signsUpWithTheMailedCodeThenSignsInAndOut() = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                val auth = tv.signedOut().auth
                // Confirmation pending: no user until the code is given.
                assertFalse(auth.signUp(email, PASSWORD).getOrThrow())
                // A wrong code fails and leaves no current user.
                assertTrue(auth.confirmSignupWithCode(email, "000000").isFailure)
                assertNull(auth.currentUserId)
                // The mailed code confirms the account and signs it in, hence the sign-out before
                // the session check.
                auth.confirmSignupWithCode(email, server.mailedCode(email)).getOrThrow()
                auth.signOut().getOrThrow()
                assertNull(auth.currentSession())

                auth.signIn(email, PASSWORD).getOrThrow()
                assertEquals(email, auth.currentUser?.email)
                // The session's userId equals the id the repository reports.
                assertEquals(auth.currentUserId, auth.currentSession()?.userId)
                auth.signOut().getOrThrow()
                assertNull(auth.currentUserId)
            }
        }
    }

    @Test
    fun resetsThePasswordWithTheMailedCode() = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                val auth = tv.signedUp(server, email).auth
                auth.signOut().getOrThrow()
                // The recovery code arrives as its own mail line. mailedCode takes the newest of
                // type recovery.
                auth.sendPasswordResetCode(email).getOrThrow()
                auth.resetPasswordWithCode(email, server.mailedCode(email, "recovery"), "new horse").getOrThrow()
                // Signing out again means the next sign-ins each start from no session.
                auth.signOut().getOrThrow()

                // The old password is refused after the reset.
                assertTrue(auth.signIn(email, PASSWORD).isFailure)
                auth.signIn(email, "new horse").getOrThrow()
                assertEquals(email, auth.currentUser?.email)
            }
        }
    }
}
