package com.norteren.doevstream.feature.iptv.handoff

import java.security.KeyPair
import java.security.interfaces.ECPublicKey

/**
 * The TV side of one handoff session: its key pair, held in memory only, and the deadline after
 * which nothing sealed to it is opened any more.
 */
class HandoffReceiver(
    val sessionId: String,
    val expiresAtMs: Long,
    private val keyPair: KeyPair,
) {
    /** The code the TV shows; the phone derives the same one from the published key. */
    val checkCode: String =
        HandoffCrypto.checkCode(HandoffCrypto.encodePublic(keyPair.public as ECPublicKey))

    /** Opens a payload sealed to this session; [HandoffExpiredException] once it expired. */
    fun open(packed: ByteArray, now: Long = System.currentTimeMillis()): ByteArray {
        if (now >= expiresAtMs) throw HandoffExpiredException()
        return HandoffCrypto.decrypt(keyPair.private, sessionId, packed)
    }
}
