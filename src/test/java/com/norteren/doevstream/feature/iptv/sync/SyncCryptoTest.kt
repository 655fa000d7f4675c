/*
 * Checks SyncCrypto, which derives a key from a passphrase, salt and KdfParams. The key seals and
 * opens a SyncDoc, with the result bound to a user id and version number. A key check value
 * created with keyCheck lets a key be tested without decrypting. KdfParams refuses weak settings
 * when it is built.
 */
package com.norteren.doevstream.feature.iptv.sync

import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.GeneralSecurityException

@RunWith(RobolectricTestRunner::class)
class SyncCryptoTest {

    /**
     * For Argon2id, m, t and p are the memory size, the number of passes and the parallelism.
     */
    private val params = KdfParams(KdfParams.ARGON2ID, m = 19 * 1024, t = 2, p = 1)
    /**
     * A fixed salt (bytes 0 to 15) keeps the derivation repeatable between the two keys.
     */
    private val salt = ByteArray(16) { it.toByte() }

    @Test
    fun sealsTheVaultAndOpensItOnlyWithTheRightPassphrase() {
        val key = SyncCrypto.deriveKey("correct horse".toCharArray(), salt, params)
        val doc = SyncDoc(extra = mapOf("vpn" to JsonPrimitive("sealed section")))
        // The blob is sealed for "user-1" at version 7, and opening it needs both values to match.
        val blob = SyncCrypto.encrypt(key, "user-1", 7, doc)

        val opened = SyncCrypto.decrypt(key, "user-1", 7, blob)
        assertEquals(doc.playlists, opened.playlists)
        // Sections that are unknown to the document survive the round trip in extra.
        assertEquals(JsonPrimitive("sealed section"), opened.extra["vpn"])
        assertTrue(SyncCrypto.checkKey(key, "user-1", SyncCrypto.keyCheck(key, "user-1")))

        val wrong = SyncCrypto.deriveKey("wrong horse".toCharArray(), salt, params)
        assertThrows(GeneralSecurityException::class.java) { SyncCrypto.decrypt(wrong, "user-1", 7, blob) }
        // The blob is bound to its user and version.
        assertThrows(GeneralSecurityException::class.java) { SyncCrypto.decrypt(key, "user-1", 8, blob) }
        // A wrong key makes checkKey return false instead of throwing.
        assertEquals(false, SyncCrypto.checkKey(wrong, "user-1", SyncCrypto.keyCheck(key, "user-1")))
    }

    @Test
    fun refusesWeakKeyDerivation() {
        // PBKDF2 with 1000 iterations is refused when KdfParams is built, as is the unknown
        // algorithm "md5" on the next line.
        assertThrows(IllegalArgumentException::class.java) { KdfParams(KdfParams.PBKDF2, i = 1000) }
        assertThrows(IllegalArgumentException::class.java) { KdfParams("md5") }
    }
}
