/*
 * Serializable device name and public key, written under snake_case JSON keys.
 */
package com.norteren.doevstream.feature.iptv.handoff

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Internal visibility keeps it usable only within this module.
 */
@Serializable
internal data class NewSession(
  @SerialName("device_name") val deviceName: String,
  @SerialName("public_key") val publicKey: String,
)
