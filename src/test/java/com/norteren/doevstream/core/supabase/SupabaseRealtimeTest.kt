/*
 * Uses the Supabase realtime API directly, without the app's repositories, on clients from
 * SupabaseModule against the StandIn server. One test covers a postgres change flow filtered by
 * target device, the other a broadcast between two clients on one channel. Both start collecting
 * undispatched, subscribe with blockUntilSubscribed, send, and then await the first item under a
 * 15-second timeout. Channels are removed and clients closed at the end of each test.
 */
package com.norteren.doevstream.core.supabase

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.OtpType
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.broadcast
import io.github.jan.supabase.realtime.broadcastFlow
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import java.util.UUID
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class SupabaseRealtimeTest {

    /** The app's client signed in as a new account, confirmed by the code from the server's log. */
    private suspend fun signedIn(server: StandIn, email: String): SupabaseClient {
        // The client is a fresh one per call, so the TV here does not share state with the phone.
        val supabase = SupabaseModule.provideSupabaseClient()
        // Initialization finishes before sign-up, so the sign-up is not overtaken by the client's
        // own startup.
        supabase.auth.awaitInitialization()
        supabase.auth.signUpWith(Email) { this.email = email; password = "correct horse" }
        // firstNotNullOf takes the first log line with this address's signup code and throws if
        // the mail was never logged.
        val code = server.log.firstNotNullOf { Regex("e-mail to $email: your signup code is (\\d{6})").find(it) }.groupValues[1]
        // Verifying the SIGNUP code confirms the account and leaves the client signed in.
        supabase.auth.verifyEmailOtp(OtpType.Email.SIGNUP, email = email, token = code)
        return supabase
    }

    @Test
    fun aPlayRequestInsertedByThePhoneReachesTheTvItTargets() = runBlocking {
        StandIn.start().use { server ->
            val email = "viewer-${UUID.randomUUID()}@mail.example"
            val tv = signedIn(server, email)
            // A second client signed into the same account, so its inserts belong to the same user
            // as the TV's channel.
            val phone = SupabaseModule.provideSupabaseClient()
            phone.auth.signInWith(Email) { this.email = email; password = "correct horse" }

            // The channel name is only a label; what narrows delivery is the filter below.
            val channel = tv.realtime.channel("play-requests-tv-1")
            val inserts = channel.postgresChangeFlow<PostgresAction.Insert>("public") {
                table = "play_requests"
                // Only inserts whose target_device_id equals tv-1 pass the channel's filter.
                filter("target_device_id", FilterOperator.EQ, "tv-1")
            }
            // Started undispatched, the collector attaches to the flow before subscribe runs, so
            // the first matching insert is not missed.
            val first = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(15_000) { inserts.first() } }
            // subscribe returns only once the channel is joined, so the inserts that follow are
            // delivered.
            channel.subscribe(blockUntilSubscribed = true)
            // A request for another device does not pass the channel's filter.
            for ((device, title) in listOf("tv-2" to "Elsewhere", "tv-1" to "Arrival")) {
                // The tv-2 row goes first, so a broken filter would yield Elsewhere as the first
                // item.
                phone.from("play_requests").insert(buildJsonObject {
                    put("target_device_id", device); put("content_type", "movie"); put("content_id", "tt0000001"); put("title", title)
                })
            }
            // record is the inserted row as JSON, and title is read as its plain string content.
            assertEquals("Arrival", first.await().record["title"]!!.jsonPrimitive.content)
            // The channel is removed before the clients close.
            tv.realtime.removeChannel(channel)
            tv.close(); phone.close()
        }
    }

    @Test
    fun aBroadcastReachesTheOtherMemberOfTheChannel() = runBlocking {
        StandIn.start().use {
            // Two separate clients join the same channel name, neither signed in by this test.
            val (sender, receiver) = List(2) { SupabaseModule.provideSupabaseClient() }
            val out = sender.realtime.channel("handoff-42")
            val into = receiver.realtime.channel("handoff-42")
            // Only broadcasts with the event name code reach this flow.
            val codes = into.broadcastFlow<JsonObject>("code")
            val first = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(15_000) { codes.first() } }
            // The receiver joins before the sender, so it is subscribed when the broadcast goes
            // out.
            into.subscribe(blockUntilSubscribed = true)
            out.subscribe(blockUntilSubscribed = true)
            // The payload is a JSON object whose code field the receiver reads back.
            out.broadcast("code", buildJsonObject { put("code", "314159") })
            assertEquals("314159", first.await()["code"]!!.jsonPrimitive.content)
            // Both clients leave their channels before closing.
            sender.realtime.removeAllChannels(); receiver.realtime.removeAllChannels()
            sender.close(); receiver.close()
        }
    }
}
