/*
 * Describes a key-derivation choice and its cost settings. The init block checks them, so no
 * instance below the floors can be built, including the two presets.
 */
package com.norteren.doevstream.feature.iptv.sync

import kotlinx.serialization.Serializable

@Serializable
data class KdfParams(
    val kdf: String,
    val m: Int = 0,
    val t: Int = 0,
    val p: Int = 0,
    val i: Int = 0,
) {
    init {
        // Rejects unknown KDFs and parameters below the minimum strength.
        when (kdf) {
            ARGON2ID -> require(m >= 19 * 1024 && t >= 2 && p >= 1) {
                "argon2id too weak"
            }
            PBKDF2 -> require(i >= 600_000) { "pbkdf2 too weak" }
            else -> throw IllegalArgumentException("unknown kdf")
        }
    }

    companion object {
        const val ARGON2ID = "argon2id"
        const val PBKDF2 = "pbkdf2-sha256"

        /**
         * Both presets pass the init checks: DEFAULT's m of 65536 is above the 19456 floor (19 ×
         * 1024), and FALLBACK is exactly 600000.
         */
        val DEFAULT = KdfParams(kdf = ARGON2ID, m = 64 * 1024, t = 3, p = 1)
        val FALLBACK = KdfParams(kdf = PBKDF2, i = 600_000)
    }
}
