/*
 * Sends a play request from a phone to a TV through the StandIn server and checks
 * PlayRequestRepository on the TV side. inserts("tv-1") yields only rows that target that device,
 * and claim hands a request out once. The listener starts undispatched, and the test waits for a
 * subscribed realtime channel before the phone inserts anything.
 */
package com.norteren.doevstream.core.supabase

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.realtime
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class PlayRequestRepositoryTest {

    @Test
    fun aRequestSentFromThePhoneReachesTheTvAndIsClaimedOnce() = runBlocking {
        StandIn.start().use { server ->
            val email = "send-${UUID.randomUUID()}@mail.example"
            AppSupabase().use { tv ->
                tv.signedUp(server, email)
                val requests = PlayRequestRepository(tv.supabase, tv.auth)
                // UNDISPATCHED runs the coroutine at once up to its first suspension, so
                // collection begins before the phone inserts.
                val first = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(15_000) { requests.inserts("tv-1").first() } }
                // The loop waits in 50 ms steps until a realtime subscription reports SUBSCRIBED,
                // and gives up after 15 seconds.
                withTimeout(15_000) {
                    while (tv.supabase.realtime.subscriptions.values.none { it.status.value == RealtimeChannel.Status.SUBSCRIBED }) delay(50)
                }

                AppSupabase().use { phone ->
                    phone.signedOut().auth.signIn(email, PASSWORD).getOrThrow()
                    // A request for another device does not reach this one.
                    for ((device, title) in listOf("tv-2" to "Elsewhere", "tv-1" to "Arrival")) {
                        // Each row expires five minutes ahead. The tv-2 row goes in first, so a
                        // wrong filter would surface Elsewhere as the first item.
                        phone.supabase.from("play_requests").insert(buildJsonObject {
                            put("target_device_id", device); put("content_type", "movie"); put("content_id", "tt0000001")
                            put("title", title); put("stream_url", "https://streams.addon.example/arrival.mp4")
                            put("expires_at", Instant.now().plusSeconds(300).toString())
                        })
                    }
                }
                // first completes on the first insert that passes, the Arrival row.
                val request = first.await()
                assertEquals("Arrival", request.title)
                // The first claim returns the request and the second returns null.
                assertEquals(request.id, requests.claim(request.id).getOrThrow()?.id)
                assertNull(requests.claim(request.id).getOrThrow())
            }
        }
    }
}
