/*
 * Serializable payload holding the key-derivation name and parameters, salt, key check and
 * ciphertext, with two fields written under snake_case JSON names.
 */
package com.norteren.doevstream.feature.iptv.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
internal data class InsertDto(
    val kdf: String,
    @SerialName("kdf_params") val kdfParams: JsonObject,
    val salt: String,
    @SerialName("key_check") val keyCheck: String,
    val ciphertext: String,
)
