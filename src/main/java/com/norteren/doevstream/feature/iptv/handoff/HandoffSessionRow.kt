/*
 * Serializable handoff session row whose JSON uses snake_case keys.
 */
package com.norteren.doevstream.feature.iptv.handoff

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails when any key is missing.
 */
@Serializable
data class HandoffSessionRow(
  val id: String,
  @SerialName("device_name") val deviceName: String,
  @SerialName("public_key") val publicKey: String,
  @SerialName("expires_at") val expiresAt: String,
)
