/*
 * Internal serializable row of encrypted data, with its salt, key check and version. kdf_params
 * stays a raw JsonObject, so KdfParams validation does not run here.
 */
package com.norteren.doevstream.feature.iptv.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
internal data class RowDto(
    val kdf: String,
    @SerialName("kdf_params") val kdfParams: JsonObject,
    val salt: String,
    @SerialName("key_check") val keyCheck: String,
    val ciphertext: String,
    val version: Long,
)
