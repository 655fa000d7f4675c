/*
 * Checks the persisted VPN profile store under Robolectric. It covers adding a pasted WireGuard
 * config, keeping the config unreadable in the preferences file, and reading it back after the
 * singletons are dropped. It also covers renaming profiles and removing them. Each test starts
 * with VpnFixture.reset, which nulls the controller and store singletons, so the next get builds
 * them again from what the application's preferences already hold.
 */
package com.norteren.doevstream.feature.vpn

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VpnStoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = VpnFixture.reset()

    @Test
    fun pastedConfigIsKeptSealedAndABrokenOneRefused() {
        // The store is taken through the controller, so the instance checked is the one the
        // controller works with.
        val store = VpnController.get(context).getStore()
        val broken = VpnFixture.config().replace("[Peer]", "[Pier]")
        // check returns an error for a broken config and null for a good one. The broken config is
        // only checked and never added, so the list stays empty.
        assertNotNull(VpnConfigParser.check(broken))
        assertTrue(store.profiles.value.isEmpty())

        val good = VpnFixture.config()
        assertNull(VpnConfigParser.check(good))
        // A blank name falls back to "VPN". The first profile added becomes the active one.
        val p = store.add("  ", good)
        assertEquals("VPN", p.name)
        assertEquals(p.id, store.settings.value.activeId)
        // At rest the config is sealed: its private key is not in the preferences file.
        val raw = context.getSharedPreferences("vpn_store", Context.MODE_PRIVATE).getString("profiles", null)!!
        // The raw entry must exist, or the !! fails the test, and it must not contain the config's
        // key field name.
        assertFalse(raw.contains("PrivateKey"))

        // A new process reads it back.
        VpnFixture.reset()
        // After reset the store is rebuilt from preferences, so getting back exactly the pasted
        // text shows the sealed form opens to the same config.
        assertEquals(good, VpnStore.get(context).profile(p.id)?.conf)
    }

    @Test
    fun renameAndRemoveProfiles() {
        val store = VpnStore.get(context)
        // Both profiles are added at now = 1_000, and the check below shows that only the first
        // one added is active.
        val a = store.add("Home", VpnFixture.config(), now = 1_000)
        val b = store.add("Office", VpnFixture.config("office.example.test"), now = 1_000)
        assertEquals(a.id, store.settings.value.activeId)

        store.rename(a.id, "  Casa  ", now = 2_000)
        // "  Casa  " is stored trimmed, while a blank rename leaves "Office" as it was.
        store.rename(b.id, "   ", now = 2_000)
        assertEquals(listOf("Casa", "Office"), store.profiles.value.map { it.name })
        // rename stamps updatedAt with the now it is given.
        assertEquals(2_000, store.profile(a.id)!!.updatedAt)

        // Removing the active profile makes the next one active and leaves a tombstone for sync.
        store.remove(a.id, now = 3_000)
        assertEquals(listOf(b.id), store.profiles.value.map { it.id })
        assertEquals(b.id, store.settings.value.activeId)
        // all() still returns a removed profile, which profiles leaves out.
        val tomb = store.all().single { it.id == a.id }
        assertTrue(tomb.deleted)
        assertEquals("", tomb.conf)
        assertEquals(3_000, tomb.updatedAt)

        // Removing the last profile leaves no active id.
        store.remove(b.id)
        assertNull(store.settings.value.activeId)
    }
}
