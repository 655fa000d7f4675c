/*
 * Runs the encrypted vault sync between IptvDevice instances on one account, against the StandIn
 * server. In the first test the phone enables sync with a passphrase, which uploads its playlist
 * and VPN config. The TV finds the vault locked, is refused a wrong passphrase, and then unlocks
 * with the right one to receive both. The second test cancels a sync that is stuck reading a
 * section and checks that the stored key and the On state survive. It builds IptvSyncRepository
 * directly, using the device's vault, repository, ledger and marks with one custom section.
 */
package com.norteren.doevstream.feature.iptv.sync

import com.norteren.doevstream.feature.iptv.IptvDevice
import com.norteren.doevstream.feature.iptv.data.PlaylistInput
import com.norteren.doevstream.feature.livetv.eventually
import com.norteren.doevstream.feature.vpn.VpnFixture
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class IptvSyncRepositoryTest {

    @Test
    fun playlistsAndVpnConfigsSyncBetweenTwoDevicesWithThePassphrase() = runBlocking {
        StandIn.start().use { server ->
            val email = "vault-${UUID.randomUUID()}@mail.example"
            IptvDevice("phone").use { phone ->
                IptvDevice("tv").use { tv ->
                    phone.supabase.signedUp(server, email)
                    tv.signedIn(email)
                    // The playlist is added before sync is turned on, so it has to travel in the
                    // first upload.
                    val (listId, _) = phone.repo.add(PlaylistInput.M3u("Living room", "https://downloads.app.example/living.m3u", null, null))
                    phone.vpn.setSync(true)
                    phone.vpn.add("Office", VpnFixture.config("office.example.test"))
                    // VPN sync is turned on for both devices, so the VPN section takes part on
                    // each side.
                    tv.vpn.setSync(true)

                    // The phone turns sync on: its playlists and VPN configs go up, sealed.
                    val phoneModel = IptvSyncViewModel(phone.sync)
                    var enabled: SyncResult? = null
                    phoneModel.enable("a long passphrase") { enabled = it }
                    eventually { enabled != null }
                    assertEquals(true, enabled)
                    eventually { phoneModel.state.value is SyncState.On }

                    // The TV finds a synced copy it cannot read yet; a wrong passphrase is refused.
                    val tvModel = IptvSyncViewModel(tv.sync)
                    // refresh is awaited directly, so the Locked state can be checked at once with
                    // no polling.
                    tv.sync.refresh()
                    assertEquals(SyncState.Locked(), tvModel.state.value)
                    var unlocked: SyncResult? = null
                    tvModel.unlock("not the passphrase") { unlocked = it }
                    eventually { unlocked != null }
                    assertEquals(false, unlocked)
                    assertEquals("wrong", tvModel.message.value)
                    // A wrong passphrase sets the message to "wrong" and leaves the state Locked,
                    // so the user can try again.
                    assertEquals(SyncState.Locked(), tvModel.state.value)

                    // The right one unlocks it and brings the phone's playlist and VPN config.
                    unlocked = null
                    tvModel.unlock("a long passphrase") { unlocked = it }
                    eventually { unlocked != null }
                    assertEquals(true, unlocked)
                    // The TV gets the playlist under the phone's id and name, and it is the only
                    // playlist there.
                    eventually { runBlocking { tv.repo.playlists.first() }.map { it.id to it.name } == listOf(listId to "Living room") }
                    assertEquals("https://downloads.app.example/living.m3u", tv.repo.secretOf(listId)?.m3uUrl)
                    eventually { tv.vpn.all().map { it.name } == listOf("Office") }
                    assertEquals(VpnFixture.config("office.example.test"), tv.vpn.all().single().conf)
                }
            }
        }
    }

    @Test
    fun cancellingASyncKeepsTheKeyAndSyncOn() = runBlocking {
        StandIn.start().use { server ->
            IptvDevice("phone").use { phone ->
                phone.supabase.signedUp(server, "vault-${UUID.randomUUID()}@mail.example")
                // Sync is enabled first, so a key is already stored before the sync that gets
                // cancelled.
                assertEquals(true, phone.sync.enable("a long passphrase".toCharArray()))
                // A section that is still being read when the caller goes away.
                val reading = CompletableDeferred<Unit>()
                // local() reports that reading has started and then suspends until it is
                // cancelled, which holds the sync in the middle of reading a section.
                val slow = object : VaultSection {
                    override val name = "slow"
                    override val changes: SectionChanges = emptyFlow()
                    override suspend fun local(): SectionData { reading.complete(Unit); awaitCancellation() }
                    // merge and apply do nothing that matters here, because the sync never gets
                    // past local().
                    override fun merge(remote: SectionData?, local: SectionData, now: Long) = local
                    override suspend fun apply(merged: SectionData) {}
                }
                // This repository shares the device's stores but has only the slow section, so
                // syncNow is certain to block on it.
                val sync = IptvSyncRepository(
                    phone.context, phone.supabase.supabase, phone.supabase.auth, phone.vault, phone.repo, phone.ledger, phone.marks, setOf(slow),
                )

                val running = launch { sync.syncNow() }
                // Waiting for the signal makes the cancellation land while the section is being
                // read, not before the sync has started.
                reading.await()
                running.cancelAndJoin()
                assertNotNull("the key is still stored", sync.storedKey())
                // Cancellation alone must not clear the key or switch sync off.
                assertTrue("state ${sync.state.value}", sync.state.value is SyncState.On)
            }
        }
    }
}
