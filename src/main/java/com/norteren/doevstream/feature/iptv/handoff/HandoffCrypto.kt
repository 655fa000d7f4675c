package com.norteren.doevstream.feature.iptv.handoff

import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * End-to-end sealing of a handoff payload to the receiving TV's session key: ECDH on P-256 with
 * a fresh sender key per message, HKDF-SHA256, AES-256-GCM with the session id as associated
 * data. Packed form: `version ‖ len(ephemeral key) ‖ ephemeral key (X.509) ‖ iv ‖ ciphertext+tag`.
 */
object HandoffCrypto {
    private const val VERSION: Byte = 1
    private const val IV_BYTES = 12
    private const val TAG_BITS = 128
    private val INFO = "doevstream-iptv-handoff|v1".toByteArray()
    private val random = SecureRandom()

    fun newKeyPair(): KeyPair =
        KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1"), random) }
            .generateKeyPair()

    /** The public key as it is published in the session row. */
    fun encodePublicB64(key: ECPublicKey): String = Base64.getEncoder().encodeToString(encodePublic(key))

    fun decodePublicB64(b64: String): ECPublicKey = decodePublic(Base64.getDecoder().decode(b64))

    /** X.509 (SubjectPublicKeyInfo) bytes of the key. */
    fun encodePublic(key: ECPublicKey): ByteArray = key.encoded

    private fun decodePublic(bytes: ByteArray): ECPublicKey =
        KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(bytes)) as? ECPublicKey
            ?: throw IllegalArgumentException("not an EC key")

    /**
     * Six digits derived from a public key, shown on the TV and on the phone, so the user can
     * see that the phone seals to the TV in front of them.
     */
    fun checkCode(publicKey: ByteArray): String {
        val h = MessageDigest.getInstance("SHA-256").digest(publicKey)
        val n = ByteBuffer.wrap(h, 0, 4).int.toLong() and 0xffffffffL
        return (n % 1_000_000).toString().padStart(6, '0')
    }

    /** Seals [plaintext] to [recipient] for [sessionId]. */
    fun encrypt(recipient: ECPublicKey, sessionId: String, plaintext: ByteArray): ByteArray {
        val ephemeral = newKeyPair()
        val epk = encodePublic(ephemeral.public as ECPublicKey)
        val key = deriveKey(ephemeral.private, recipient, epk, sessionId)
        try {
            val iv = ByteArray(IV_BYTES).also(random::nextBytes)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_BITS, iv))
            cipher.updateAAD(sessionId.toByteArray())
            val sealed = cipher.doFinal(plaintext)
            return ByteBuffer.allocate(3 + epk.size + IV_BYTES + sealed.size)
                .put(VERSION).putShort(epk.size.toShort()).put(epk).put(iv).put(sealed)
                .array()
        } finally {
            key.wipe()
        }
    }

    /** Opens what [encrypt] sealed to the key pair whose private half is [own]. */
    internal fun decrypt(own: PrivateKey, sessionId: String, packed: ByteArray): ByteArray {
        val buf = ByteBuffer.wrap(packed)
        require(buf.get() == VERSION) { "unknown handoff format" }
        val epk = ByteArray(buf.short.toInt()).also { buf.get(it) }
        val iv = ByteArray(IV_BYTES).also { buf.get(it) }
        val sealed = ByteArray(buf.remaining()).also { buf.get(it) }
        val key = deriveKey(own, decodePublic(epk), epk, sessionId)
        try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_BITS, iv))
            cipher.updateAAD(sessionId.toByteArray())
            return cipher.doFinal(sealed)
        } finally {
            key.wipe()
        }
    }

    /** ECDH secret → HKDF-SHA256 (salt: the ephemeral key, info: format and session) → 32 bytes. */
    private fun deriveKey(own: PrivateKey, other: ECPublicKey, epk: ByteArray, sessionId: String): ByteArray {
        val shared = KeyAgreement.getInstance("ECDH").run {
            init(own)
            doPhase(other, true)
            generateSecret()
        }
        try {
            val extract = Mac.getInstance("HmacSHA256").run {
                init(SecretKeySpec(epk, "HmacSHA256"))
                doFinal(shared)
            }
            return Mac.getInstance("HmacSHA256").run {
                init(SecretKeySpec(extract, "HmacSHA256"))
                update(INFO)
                update(sessionId.toByteArray())
                doFinal(byteArrayOf(1))
            }.also { extract.wipe() }
        } finally {
            shared.wipe()
        }
    }
}

/** Overwrites key material once it is no longer needed. */
internal fun ByteArray.wipe() = fill(0)
