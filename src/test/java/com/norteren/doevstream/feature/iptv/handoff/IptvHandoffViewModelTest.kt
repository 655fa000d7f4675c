/*
 * Runs the phone-to-TV playlist handoff through two IptvDevice instances on one account, against
 * the StandIn server. The TV opens a receive session and shows a code while it listens on a
 * realtime channel. The phone lists waiting TVs, picks one, confirms, and sends the playlist. The
 * TV adds the playlist with its URL and user agent. A second round checks that a session that
 * expired before the send is refused and no longer listed.
 */
package com.norteren.doevstream.feature.iptv.handoff

import com.norteren.doevstream.feature.iptv.IptvDevice
import com.norteren.doevstream.feature.iptv.data.PlaylistInput
import com.norteren.doevstream.feature.livetv.eventually
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class IptvHandoffViewModelTest {

    /**
     * Builds the view model from the device's own Supabase client, auth, repository and sync, plus
     * an empty set.
     */
    private fun IptvDevice.handoffModel() = IptvHandoffViewModel(
        IptvHandoffRepository(context, supabase.supabase, supabase.auth), repo, sync, emptySet(),
    )

    @Test
    fun aPlaylistGoesFromPhoneToTvByCodeAndAnExpiredSessionIsRefused() = runBlocking {
        StandIn.start().use { server ->
            val email = "handoff-${UUID.randomUUID()}@mail.example"
            IptvDevice("phone").use { phone ->
                IptvDevice("tv").use { tv ->
                    phone.supabase.signedUp(server, email)
                    // The TV signs in to the account the phone has just created, so both devices
                    // share it.
                    tv.signedIn(email)
                    val url = "https://downloads.app.example/kitchen.m3u"
                    // The user agent is set here so the line below can check that it survives the
                    // handoff.
                    val (listId, _) = phone.repo.add(PlaylistInput.M3u("Kitchen", url, null, "Agent/2"))

                    // The TV opens a session and shows its check code.
                    val tvModel = tv.handoffModel()
                    tvModel.startReceive()
                    eventually { tvModel.receive.value is ReceiveState.Waiting }
                    val code = (tvModel.receive.value as ReceiveState.Waiting).code
                    // It listens on the session's realtime channel meanwhile.
                    eventually { server.log.any { it.startsWith("realtime: joined realtime:iptv-handoff-") } }

                    // The phone lists the waiting TV with the same code and sends the playlist.
                    val phoneModel = phone.handoffModel()
                    phoneModel.startSend(listId, "Kitchen")
                    eventually { phoneModel.send.value is SendState.Pick }
                    val waiting = (phoneModel.send.value as SendState.Pick).tvs.single()
                    // The code the phone shows must match the TV's, which is how a person confirms
                    // they picked the right TV.
                    assertEquals(code, waiting.code)
                    phoneModel.chooseTv(waiting)
                    phoneModel.confirmSend()

                    // It arrives over realtime, sealed to the TV's key, and the TV adds it.
                    eventually { tvModel.receive.value == ReceiveState.Added("Kitchen") }
                    // runBlocking reads the playlists flow afresh on each try of eventually.
                    eventually { runBlocking { tv.repo.playlists.first() }.any { it.name == "Kitchen" } }
                    // The TV looks the secret up under the phone's listId, so the playlist keeps
                    // its id across the handoff.
                    assertEquals(url, tv.repo.secretOf(listId)?.m3uUrl)
                    assertEquals("Agent/2", tv.repo.secretOf(listId)?.userAgent)
                    eventually { phoneModel.send.value is SendState.Sent }
                    assertEquals(true, server.log.any { "INSERT on iptv_handoff_payloads pushed" in it })

                    // A session that expired before the phone sends is refused by the server.
                    tvModel.cancelReceive()
                    tvModel.startReceive()
                    eventually { tvModel.receive.value is ReceiveState.Waiting }
                    phoneModel.startSend(listId, "Kitchen")
                    // The test waits until exactly one TV is listed, so chooseTv gets the new
                    // session.
                    eventually { (phoneModel.send.value as? SendState.Pick)?.tvs?.size == 1 }
                    phoneModel.chooseTv((phoneModel.send.value as SendState.Pick).tvs.single())
                    // The server clock moves forward after the TV is chosen and before
                    // confirmSend, so the session expires between picking and sending.
                    server.supabase.passTime(11 * 60)
                    phoneModel.confirmSend()
                    eventually { phoneModel.send.value == SendState.Failed("expired") }
                    // Nor is it listed any more.
                    phoneModel.startSend(listId, "Kitchen")
                    // Once expired, the session no longer appears among the TVs to pick.
                    eventually { (phoneModel.send.value as? SendState.Pick)?.tvs?.isEmpty() == true }
                    tvModel.cancelReceive()
                }
            }
        }
    }
}
