/*
 * Runs SyncEngine for two devices sharing one in-memory store, which behaves like a single server
 * row with a version number. The phone creates the row with its key, salt and parameters. The TV
 * derives the same key from the row's salt and parameters, and each sync merges the devices'
 * playlists by updatedAt, tombstones included. The row is rewritten only when the merge changes
 * something. A key from a wrong passphrase raises WrongKeyException and leaves the row unchanged.
 */
package com.norteren.doevstream.feature.iptv.sync

import com.norteren.doevstream.feature.iptv.data.PlaylistSecret
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncEngineTest {

    /** The account's `device_vault` row, with the server's version check. */
    private class OneRowStore : SyncStore {
        /**
         * row is null until insert runs and again after delete.
         */
        var row: SyncRow? = null
        override suspend fun get() = row
        override suspend fun insert(params: KdfParams, salt: String, keyCheck: String, ciphertext: String): SyncRow? =
            if (row != null) null else SyncRow(params, salt, keyCheck, ciphertext, 1).also { row = it }
        override suspend fun update(
            expectedVersion: Long, ciphertext: String, salt: String?, keyCheck: String?, params: KdfParams?,
        ): SyncRow? {
            // The write is refused (null) unless the caller saw the current version, so two
            // devices cannot overwrite each other unnoticed.
            val cur = row?.takeIf { it.version == expectedVersion } ?: return null
            // A null salt, keyCheck or params keeps the stored value. Every accepted write bumps
            // the version by one.
            return SyncRow(params ?: cur.params, salt ?: cur.salt, keyCheck ?: cur.keyCheck, ciphertext, cur.version + 1)
                .also { row = it }
        }
        override suspend fun delete() { row = null }
    }

    /**
     * All updatedAt values are offsets from t0, so their order decides which copy wins the merge.
     */
    private val t0 = System.currentTimeMillis()
    private val params = KdfParams(KdfParams.ARGON2ID, m = 19 * 1024, t = 2, p = 1)

    private fun playlist(id: String, at: Long) =
        SyncedPlaylist(id, "list $id", PlaylistSecret("m3u", m3uUrl = "https://iptv.test/$id.m3u"), at)

    @Test
    fun mergesPlaylistsBetweenTwoDevicesAndRefusesAWrongPassphrase() = runBlocking {
        val server = OneRowStore()
        val phone = SyncEngine(server, "user-1")
        val tv = SyncEngine(server, "user-1")

        // Phone turns sync on with its playlist.
        val salt = SyncCrypto.newSalt()
        val phoneKey = SyncCrypto.deriveKey("a long passphrase".toCharArray(), salt, params)
        assertEquals(true, phone.create(phoneKey, salt, params, SyncDoc(playlists = listOf(playlist("a", t0)))))

        // TV unlocks with the same passphrase (salt and parameters from the row) and adds its own.
        val row = server.row!!
        // The salt is stored Base64 in the row, so it is decoded before the key is derived.
        val tvKey = SyncCrypto.deriveKey("a long passphrase".toCharArray(), Base64.getDecoder().decode(row.salt), row.params)
        val (merged, version) = tv.sync(tvKey, SyncDoc(playlists = listOf(playlist("b", t0 + 1))))
        assertEquals(listOf("a", "b"), merged.playlists.map { it.id })
        // create wrote version 1, and the TV's merge adding "b" wrote version 2.
        assertEquals(2L, version)

        // Phone removes "a"; the tombstone wins over the older copy on the server.
        val (afterRemove, _) = phone.sync(phoneKey, SyncDoc(playlists = listOf(SyncedPlaylist("a", updatedAt = t0 + 2, deleted = true))))
        // The merge keeps the deleted "a" as a tombstone rather than dropping it; "b" is
        // unaffected. The phone's write makes this version 3.
        assertEquals(listOf(true, false), afterRemove.playlists.map { it.deleted })
        // Nothing new from the TV: the row is not written again.
        assertEquals(3L, tv.sync(tvKey, SyncDoc()).second)

        val wrongKey = SyncCrypto.deriveKey("not the passphrase".toCharArray(), Base64.getDecoder().decode(row.salt), row.params)
        // runBlocking is needed because the assertThrows lambda cannot suspend.
        assertThrows(WrongKeyException::class.java) { runBlocking { tv.sync(wrongKey, SyncDoc()) } }
        // A failed unlock never writes, so the version is still 3.
        assertEquals(3L, server.row!!.version)
    }
}
