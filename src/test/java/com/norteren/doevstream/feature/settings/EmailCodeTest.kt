/*
 * Drives EmailCodeViewModel through the two mailed-code flows, confirming a new signup and
 * resetting a forgotten password, against a StandIn server and a fresh AppSupabase. Each test
 * first checks the local validation errors, which are set by the time submit returns. It then
 * checks the server-side outcomes, which arrive later and are awaited with eventually. The code to
 * enter is read back from the server with mailedCode, so each flow finishes only with the code
 * actually sent to that address.
 */
package com.norteren.doevstream.feature.settings

import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.core.supabase.PASSWORD
import com.norteren.doevstream.core.supabase.mailedCode
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class EmailCodeTest {

    /**
     * A random address per test instance keeps the accounts of different tests and runs apart on
     * the server.
     */
    private val email = "code-${UUID.randomUUID()}@mail.example"

    @Test
    fun confirmsASignupWithTheMailedCode() = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                tv.signedOut().auth.signUp(email, PASSWORD).getOrThrow()
                val vm = EmailCodeViewModel(tv.auth)
                vm.startSignup()
                assertTrue(vm.signup.value.resendIn > 0)

                vm.onSignupCode("12345")
                vm.submitSignupCode(email)
                // Five digits are refused at once with Format, checked right after submit. Six
                // zeros pass that check and come back Invalid only later, which is why that case
                // needs eventually.
                assertEquals(CodeError.Format, vm.signup.value.error)
                vm.onSignupCode("000000")
                vm.submitSignupCode(email)
                eventually { vm.signup.value.error == CodeError.Invalid }

                vm.onSignupCode(server.mailedCode(email))
                vm.submitSignupCode(email)
                eventually { vm.signup.value.confirmed }
                // Confirming the code also signs the account in, so the auth now reports a user
                // id.
                assertNotNull(tv.auth.currentUserId)
            }
        }
    }

    @Test
    fun resetsAForgottenPasswordWithTheMailedCode() = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                tv.signedUp(server, email).auth.signOut().getOrThrow()
                val vm = EmailCodeViewModel(tv.auth)
                vm.startReset("not-an-email")
                vm.sendResetCode()
                assertEquals(CodeError.Email, vm.reset.value.error)

                vm.onResetEmail(email)
                vm.sendResetCode()
                eventually { vm.reset.value.codeSent }
                vm.onResetCode(server.mailedCode(email, "recovery"))
                vm.onNewPassword("new horse")
                vm.onConfirmPassword("new horsf")
                vm.submitReset()
                // The confirmation differs from the new password in its last letter, so
                // submitReset reports PasswordMismatch at once.
                assertEquals(CodeError.PasswordMismatch, vm.reset.value.error)
                vm.onConfirmPassword("new horse")
                vm.submitReset()
                eventually { !vm.reset.value.busy }
                assertNull(vm.reset.value.error)

                tv.auth.signOut().getOrThrow()
                // The old PASSWORD no longer signs in and the new one does, which shows the reset
                // reached the account.
                assertTrue(tv.auth.signIn(email, PASSWORD).isFailure)
                tv.auth.signIn(email, "new horse").getOrThrow()
            }
        }
    }
}
