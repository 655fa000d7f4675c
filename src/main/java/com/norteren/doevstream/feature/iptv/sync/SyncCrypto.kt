package com.norteren.doevstream.feature.iptv.sync

import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import java.util.Arrays
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.bouncycastle.crypto.generators.Argon2BytesGenerator
import org.bouncycastle.crypto.params.Argon2Parameters

object SyncCrypto {
    private const val MARKER = "doevstream-vault-key-check"

    /** True when [key] opens the marker sealed into [keyCheck] for [userId];
     *  false (no throw) on any failure. */
    fun checkKey(key: ByteArray, userId: String, keyCheck: String): Boolean =
        runCatching {
            // Any failure, including bad base64 or a tag mismatch, yields false.
            String(open(key, aadCheck(userId), keyCheck), Charsets.UTF_8) == MARKER
        }.getOrDefault(false)

    /** Seals the key-check marker, bound to the user id. */
    fun keyCheck(key: ByteArray, userId: String): String =
        seal(key, aadCheck(userId), MARKER.toByteArray(Charsets.UTF_8))

    /** Top-level fields handled by [SyncDoc] itself; every other field is captured into
     *  [SyncDoc.extra] at decrypt and written back on encrypt. */
    private val KNOWN = setOf("schema", "playlists", "marks")
    const val MAX_PLAIN_BYTES = 64 * 1024

    private const val FORMAT = 2
    private const val NONCE = 12
    private const val TAG_BITS = 128

    /** Derives a 256-bit key: Argon2id when [params] asks for it, otherwise PBKDF2-HMAC-SHA256. */
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun deriveKey(passphrase: CharArray, salt: ByteArray, params: KdfParams): ByteArray =
        if (params.kdf == "argon2id") {
            // The generator encodes the passphrase as UTF-8; memory, iterations and lanes
            // are taken from [params] unchanged.
            val output = ByteArray(32)
            val defaults = Argon2Parameters.Builder(Argon2Parameters.ARGON2_id)
            with(defaults) {
                withMemoryAsKB(params.m)
                withIterations(params.t)
                withParallelism(params.p)
                withSalt(salt)
            }
            // The 32-byte output matches the 256-bit PBKDF2 branch.
            Argon2BytesGenerator().apply { init(defaults.build()) }.generateBytes(passphrase, output)
            output
        } else {
            val spec = PBEKeySpec(passphrase, salt, params.i, 256)
            try {
                SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
            } finally {
                spec.clearPassword() // the spec's copy of the passphrase is zeroed
            }
        }

    const val PAD_STEP = 4096

    /** Size of the 4-byte length prefix plus [len] bytes, rounded up to whole pages,
     *  at least one page. */
    fun paddedSize(len: Int): Int = maxOf(PAD_STEP, ((len + 4 + PAD_STEP - 1) / PAD_STEP) * PAD_STEP)

    private fun pad(jsonBytes: ByteArray): ByteArray {
        val target = paddedSize(jsonBytes.size)
        // JSON of up to 65532 bytes fits. Anything larger throws IllegalStateException, not
        // GeneralSecurityException.
        if (target > MAX_PLAIN_BYTES) error("too_large")
        return ByteBuffer.allocate(target).putInt(jsonBytes.size).put(jsonBytes).array()
    }

    /** Inverse of [pad]; rejects a length prefix that does not fit the buffer. */
    @Throws(GeneralSecurityException::class)
    private fun unpad(padded: ByteArray): ByteArray {
        if (padded.size < 4) throw GeneralSecurityException("bad padding")
        val n = ByteBuffer.wrap(padded).int
        // Because n is at most size - 4, the range 4 + n cannot overflow or run past the buffer.
        if (n < 0 || n > padded.size - 4) throw GeneralSecurityException("bad padding")
        return padded.copyOfRange(4, 4 + n)
    }

    /** Serializes [doc] together with its extra fields, pads it and seals it with AES-GCM,
     *  bound to the user id and version; returns base64 of nonce + ciphertext. */
    fun encrypt(key: ByteArray, userId: String, version: Long, doc: SyncDoc): String {
        // Unknown fields from extra come first; the known fields of the document follow.
        val body = json.encodeToJsonElement(SyncDoc.serializer(), doc).jsonObject
        // On a duplicate key the right-hand map wins, so the document's own fields always override
        // extras. Known keys are filtered out first, so a field left out of the body because
        // encodeDefaults is false is not restored from a stale extra.
        val merged = JsonObject(doc.extra.filterKeys { it !in KNOWN } + body)
        val jsonBytes = json.encodeToString(JsonObject.serializer(), merged).toByteArray(Charsets.UTF_8)
        val padded = try { pad(jsonBytes) } finally { Arrays.fill(jsonBytes, 0) } // plaintext JSON zeroed on success and on throw
        try {
            return seal(key, aadBlob(userId, version), padded)
        } finally { padded.fill(0) } // padded plaintext zeroed on success and on throw
    }

    /** Opens a blob written by [encrypt]; fields outside [KNOWN] are kept in [SyncDoc.extra]. */
    @Throws(GeneralSecurityException::class)
    fun decrypt(key: ByteArray, userId: String, version: Long, blob: String): SyncDoc {
        val opened = open(key, aadBlob(userId, version), blob)
        // unpad returns a copy, so the opened buffer can be zeroed here.
        val plain = try { unpad(opened) } finally { opened.fill(0) }
        try {
            val body = json.parseToJsonElement(String(plain, Charsets.UTF_8)).jsonObject
            val doc = json.decodeFromJsonElement(SyncDoc.serializer(), body)
            // Decoding ignores unknown keys because of ignoreUnknownKeys, and those keys are kept
            // here so encrypt can write them back.
            return doc.copy(extra = body.filterKeys { it !in KNOWN })
        } finally { plain.fill(0) }
    }

    fun newSalt(): ByteArray = ByteArray(16).also { random.nextBytes(it) }

    @Throws(GeneralSecurityException::class)
    private fun open(key: ByteArray, aad: ByteArray, b64: String): ByteArray {
        // Malformed base64 throws IllegalArgumentException here, not GeneralSecurityException.
        val blob = Base64.getDecoder().decode(b64)
        // nonce plus tag is the minimum; an empty plaintext is accepted
        if (blob.size < NONCE + TAG_BITS / 8) throw GeneralSecurityException("short")
        return Cipher.getInstance("AES/GCM/NoPadding").apply {
            // The first 12 bytes are the nonce. The ciphertext with its 16-byte tag follows.
            init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_BITS, blob, 0, NONCE))
            updateAAD(aad)
        }.doFinal(blob, NONCE, blob.size - NONCE)
    }

    private fun seal(key: ByteArray, aad: ByteArray, plain: ByteArray): String {
        // A fresh random nonce is drawn on every seal because the same key seals many blobs.
        val nonce = ByteArray(NONCE).also { random.nextBytes(it) }
        val ct = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_BITS, nonce))
            updateAAD(aad)
        }.doFinal(plain)
        return Base64.getEncoder().encodeToString(nonce + ct)
    }

    val json = Json { ignoreUnknownKeys = true; encodeDefaults = false }
    private val random = SecureRandom()
    /**
     * A blob opened with a different user id, version or FORMAT fails the tag check. The distinct
     * prefix keeps key-check blobs from opening as data blobs.
     */
    private fun aadBlob(userId: String, version: Long) = "doevstream-vault|$FORMAT|$userId|$version".toByteArray()
    private fun aadCheck(userId: String) = "doevstream-vault-check|$FORMAT|$userId".toByteArray()
}
