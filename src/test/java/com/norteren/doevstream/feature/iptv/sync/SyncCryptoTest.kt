package com.norteren.doevstream.feature.iptv.sync

import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.GeneralSecurityException

@RunWith(RobolectricTestRunner::class)
class SyncCryptoTest {

    @Test
    fun sealsTheSyncVaultForOneUserAndVersion() {
        val salt = SyncCrypto.newSalt()
        val key = SyncCrypto.deriveKey("correct horse".toCharArray(), salt, KdfParams.FALLBACK)
        val check = SyncCrypto.keyCheck(key, "user-1")
        assertTrue(SyncCrypto.checkKey(key, "user-1", check))
        assertFalse(SyncCrypto.checkKey(SyncCrypto.deriveKey("wrong".toCharArray(), salt, KdfParams.FALLBACK), "user-1", check))
        assertFalse(SyncCrypto.checkKey(key, "user-2", check))

        // A field from a newer app version rides along untouched.
        val doc = SyncDoc(extra = mapOf("future" to JsonPrimitive(42)))
        val blob = SyncCrypto.encrypt(key, "user-1", 7, doc)
        assertEquals(doc, SyncCrypto.decrypt(key, "user-1", 7, blob))
        assertThrows(GeneralSecurityException::class.java) { SyncCrypto.decrypt(key, "user-1", 8, blob) }
        assertThrows(GeneralSecurityException::class.java) { SyncCrypto.decrypt(key, "user-2", 7, blob) }
    }
}
