/*
 * Helpers shared by the live-TV tests. signedInSupabase creates a new account on the StandIn
 * server through the app's Supabase client and signs it in. eventually polls a condition while
 * advancing Robolectric's main looper.
 */
package com.norteren.doevstream.feature.livetv

import android.os.Looper
import com.norteren.doevstream.core.supabase.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.OtpType
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import java.time.Duration
import java.util.UUID
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import stubs.StandIn

/** The app's Supabase client, signed in to a new confirmed account of the stand-in. */
internal suspend fun signedInSupabase(server: StandIn): SupabaseClient {
    // A random address on each call keeps every account new, so sign-up never meets an existing
    // user.
    val email = "live-${UUID.randomUUID()}@mail.example"
    val supabase = SupabaseModule.provideSupabaseClient()
    supabase.auth.awaitInitialization()
    // Any saved session is cleared first, so sign-up starts signed out.
    supabase.auth.clearSession()
    supabase.auth.signUpWith(Email) { this.email = email; password = "correct horse" }
    // The signup code is read from the server's log of sent e-mails. firstNotNullOf throws if no
    // six-digit code was logged for this address.
    val code = server.log.firstNotNullOf { Regex("e-mail to $email: your signup code is (\\d{6})").find(it) }.groupValues[1]
    supabase.auth.verifyEmailOtp(OtpType.Email.SIGNUP, email = email, token = code)
    // If verification leaves no session, a password sign-in supplies one.
    if (supabase.auth.currentSessionOrNull() == null) supabase.auth.signInWith(Email) { this.email = email; password = "correct horse" }
    return supabase
}

/** Runs the main looper until [check] holds, failing after [timeoutMs]. */
internal fun eventually(timeoutMs: Long = 10_000, check: () -> Boolean) {
    val until = System.currentTimeMillis() + timeoutMs
    while (!check()) {
        assertTrue("condition not reached in $timeoutMs ms", System.currentTimeMillis() < until)
        // Each round runs 50 ms of main-looper time and then sleeps 20 ms of real time, so both
        // posted main-thread work and background threads make progress. The deadline is checked
        // only after a failed check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}
