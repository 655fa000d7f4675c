/*
 * Drives AuthViewModel through sign-in, sign-up, sign-out and account deletion, each test on its
 * own server with a random email so accounts never clash. Form errors such as Required and
 * Mismatch are asserted right after the call, because the tests expect them to be set
 * synchronously. Outcomes that depend on the server are awaited with eventually. sessionStatus
 * follows the auth session, while uiState holds the form's fields, error, loading flag and pending
 * confirmation.
 */
package com.norteren.doevstream.tv.ui.auth

import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.core.supabase.PASSWORD
import com.norteren.doevstream.core.supabase.mailedCode
import com.norteren.doevstream.tv.ui.eventually
import io.github.jan.supabase.auth.status.SessionStatus
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class AuthViewModelTest {

    @Test
    fun signInWithEmailAndPasswordAfterAWrongPassword() = runBlocking {
        StandIn.start().use { server ->
            val email = "tv-login-${UUID.randomUUID()}@mail.example"
            // The account is made in one AppSupabase that is closed at once, so the second client
            // starts without it and has to sign in through the form.
            AppSupabase().use { it.signedUp(server, email) }
            AppSupabase().use { tv ->
                tv.signedOut()
                val vm = AuthViewModel(tv.auth)
                vm.onEmailChange(email)
                // No password has been typed yet, so login stops at validation with Required.
                vm.login()
                assertEquals(AuthError.Required, vm.uiState.value.error)

                vm.onPasswordChange("not the password")
                vm.login()
                eventually { vm.uiState.value.error == AuthError.Credentials }

                vm.onPasswordChange(PASSWORD)
                vm.login()
                // The test also waits for isLoading to drop, so the error asserted next is the
                // final one and not a value left while the request ran.
                eventually { vm.sessionStatus.value is SessionStatus.Authenticated && !vm.uiState.value.isLoading }
                assertNull(vm.uiState.value.error)
                assertEquals(email, vm.currentUserEmail)
            }
        }
    }

    @Test
    fun signUpWaitsForTheMailedCodeAndSignOutShowsTheFormAgain() = runBlocking {
        StandIn.start().use { server ->
            val email = "tv-signup-${UUID.randomUUID()}@mail.example"
            AppSupabase().use { tv ->
                tv.signedOut()
                val vm = AuthViewModel(tv.auth)
                vm.onEmailChange(email)
                vm.onPasswordChange(PASSWORD)
                // The confirmation differs from the password by a trailing "!", which gives
                // Mismatch.
                vm.onConfirmPasswordChange("$PASSWORD!")
                vm.signup()
                assertEquals(AuthError.Mismatch, vm.uiState.value.error)

                vm.onConfirmPasswordChange(PASSWORD)
                vm.signup()
                // After a valid sign-up the view model waits for the mailed code and holds the
                // email in pendingConfirmationEmail.
                eventually { vm.uiState.value.pendingConfirmationEmail == email }
                assertNull(vm.uiState.value.error)

                // The code the server recorded for this email is confirmed straight through
                // tv.auth, outside the view model.
                tv.auth.confirmSignupWithCode(email, server.mailedCode(email)).getOrThrow()
                vm.logout()
                // Logout must both end the session and clear pendingConfirmationEmail, so the form
                // shows again.
                eventually { vm.sessionStatus.value is SessionStatus.NotAuthenticated && vm.uiState.value.pendingConfirmationEmail == null }
            }
        }
    }

    @Test
    fun theAccountPanelSignsOutAndDeletesTheAccount() = runBlocking {
        val email = "tv-account-${UUID.randomUUID()}@mail.example"
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                val vm = AuthViewModel(tv.signedUp(server, email).auth)
                vm.logout()
                eventually { vm.sessionStatus.value is SessionStatus.NotAuthenticated }

                vm.onEmailChange(email)
                vm.onPasswordChange(PASSWORD)
                vm.login()
                eventually { vm.sessionStatus.value is SessionStatus.Authenticated }
                // deleteAccount runs only after a fresh sign-in through the form, so it acts on
                // the session that login created.
                vm.deleteAccount()
                eventually { vm.deleteState.value == AccountDeleteState.Success }
                // The account is gone: its password signs in no more.
                assertTrue(tv.auth.signIn(email, PASSWORD).isFailure)
            }
        }
    }
}
