/*
 * Checks the StandIn server's Supabase behavior through the app's client alone. It covers password
 * sign-up confirmed by a mailed code, sign-in, inserts tied to the signed-in user, session
 * refresh, upsert on a composite key, per-user row visibility and account deletion. signUp closes
 * its client when done, so each test then signs in on a fresh one.
 */
package com.norteren.doevstream.core.supabase

import io.github.jan.supabase.auth.OtpType
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class SupabaseStandInTest {

    /**
     * One password shared by every account this class creates.
     */
    private val secret = "correct horse"

    /** Signs up a new account with the app's client and confirms it with the code from the server's log. */
    private suspend fun signUp(server: StandIn, email: String) {
        val supabase = SupabaseModule.provideSupabaseClient()
        // The client restores the last stored session; a new account starts from none.
        supabase.auth.awaitInitialization()
        supabase.auth.clearSession()
        // Sign-up alone leaves the account unconfirmed until the mailed code is verified.
        supabase.auth.signUpWith(Email) { this.email = email; password = secret }
        // No session after sign-up shows the account is waiting for its code.
        assertNull(supabase.auth.currentSessionOrNull())
        // firstNotNullOf picks the first signup line for this address and throws if the mail was
        // never logged.
        val code = server.log.firstNotNullOf { Regex("e-mail to $email: your signup code is (\\d{6})").find(it) }.groupValues[1]
        supabase.auth.verifyEmailOtp(OtpType.Email.SIGNUP, email = email, token = code)
        // Signing out and closing leaves no client open, so the tests sign in on their own.
        supabase.auth.signOut()
        supabase.close()
    }

    @Test
    fun signsUpConfirmsTheCodeSignsInAndReadsBackItsRow() = runBlocking {
        StandIn.start().use { server ->
            val email = "viewer-${UUID.randomUUID()}@mail.example"
            signUp(server, email)

            val supabase = SupabaseModule.provideSupabaseClient()
            supabase.auth.signInWith(Email) { this.email = email; password = secret }
            // The user is present right after signInWith, so the id is taken with !!.
            val userId = supabase.auth.currentUserOrNull()!!.id
            // The insert sends no user_id, yet the select filtered by the signed-in id finds the
            // row, so user_id is set from the session.
            supabase.from("watch_profiles").insert(buildJsonObject { put("name", "Ana"); put("is_kids", false) })
            val rows = supabase.from("watch_profiles").select { filter { eq("user_id", userId) } }.decodeList<JsonObject>()
            assertEquals(listOf("Ana"), rows.map { it["name"]!!.jsonPrimitive.content })
            // After a refresh the session still resolves to the same user.
            supabase.auth.refreshCurrentSession()
            assertEquals(email, supabase.auth.retrieveUserForCurrentSession().email)
            supabase.close()
        }
    }

    @Test
    fun refusesWrongPasswordsAndKeepsEachUsersRowsToThemselves() = runBlocking {
        StandIn.start().use { server ->
            val (ana, bruno) = listOf("ana", "bruno").map { "$it-${UUID.randomUUID()}@mail.example" }
            signUp(server, ana)
            signUp(server, bruno)
            val supabase = SupabaseModule.provideSupabaseClient()
            // runCatching turns the refused sign-in into a failed result.
            val wrong = runCatching { supabase.auth.signInWith(Email) { email = ana; password = "not it" } }
            assertTrue(wrong.isFailure)

            supabase.auth.signInWith(Email) { email = ana; password = secret }
            // onConflict on user_id,device_id makes the second upsert replace the name rather than
            // add a row.
            supabase.from("devices").upsert(buildJsonObject { put("device_id", "tv-1"); put("name", "Living room") }) { onConflict = "user_id,device_id" }
            supabase.from("devices").upsert(buildJsonObject { put("device_id", "tv-1"); put("name", "Bedroom") }) { onConflict = "user_id,device_id" }
            // A single row remains, holding the second name.
            assertEquals(listOf("Bedroom"), supabase.from("devices").select().decodeList<JsonObject>().map { it["name"]!!.jsonPrimitive.content })
            supabase.auth.signOut()

            supabase.auth.signInWith(Email) { email = bruno; password = secret }
            // bruno sees none of ana's devices, so rows stay with their own user.
            assertTrue(supabase.from("devices").select().decodeList<JsonObject>().isEmpty())
            // delete_account removes the signed-in account, after which its password no longer
            // signs in.
            supabase.postgrest.rpc("delete_account")
            assertTrue(runCatching { supabase.auth.signInWith(Email) { email = bruno; password = secret } }.isFailure)
            supabase.close()
        }
    }
}
