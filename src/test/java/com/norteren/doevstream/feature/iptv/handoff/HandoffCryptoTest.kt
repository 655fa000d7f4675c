/*
 * Runs the handoff sealing end to end. The TV side creates an EC key pair, publishes its public
 * key as Base64, and wraps the pair in a HandoffReceiver with a session id and expiry time. The
 * phone decodes the key, derives the same check code, and encrypts bound to the session id. The
 * receiver opens only packets sealed for its session, unmodified and before expiry.
 */
package com.norteren.doevstream.feature.iptv.handoff

import java.security.interfaces.ECPublicKey
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import javax.crypto.AEADBadTagException

@RunWith(RobolectricTestRunner::class)
class HandoffCryptoTest {

    @Test
    fun handsAPayloadFromPhoneToTvAndRefusesItOnceTheSessionExpired() {
        // TV: opens a session and publishes its public key.
        val pair = HandoffCrypto.newKeyPair()
        val published = HandoffCrypto.encodePublicB64(pair.public as ECPublicKey)
        val tv = HandoffReceiver("session-1", expiresAtMs = System.currentTimeMillis() + 60_000, keyPair = pair)

        // Phone: shows the same check code and seals the playlist to the published key.
        val phoneKey = HandoffCrypto.decodePublicB64(published)
        // Both sides derive the check code from the encoded public key, so a code that matches
        // shows the phone holds the key the TV published.
        assertEquals(tv.checkCode, HandoffCrypto.checkCode(HandoffCrypto.encodePublic(phoneKey)))
        val plaintext = """{"name":"Home","secret":{"kind":"m3u"}}""".toByteArray()
        val packed = HandoffCrypto.encrypt(phoneKey, "session-1", plaintext)

        assertArrayEquals(plaintext, tv.open(packed))
        // Sealed for another session, or tampered with: refused.
        val other = HandoffReceiver("session-2", System.currentTimeMillis() + 60_000, pair)
        // Both receivers hold the same key pair, yet the session id is bound into the sealed
        // packet, so session-2 fails the tag check.
        assertThrows(AEADBadTagException::class.java) { other.open(packed) }
        // Changing the last byte by one is enough to make the authentication tag fail.
        packed[packed.size - 1] = (packed[packed.size - 1] + 1).toByte()
        assertThrows(AEADBadTagException::class.java) { tv.open(packed) }

        // The expiry is one millisecond in the past. The packet is sealed fresh because the
        // earlier one was altered above, so the failure must come from the expiry rather than from
        // the tag.
        val expired = HandoffReceiver("session-1", System.currentTimeMillis() - 1, pair)
        assertThrows(HandoffExpiredException::class.java) {
            expired.open(HandoffCrypto.encrypt(phoneKey, "session-1", plaintext))
        }
    }
}
