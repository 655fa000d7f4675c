package com.norteren.doevstream.feature.iptv.handoff

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of `iptv_handoff_payloads`: the sealed payload (base64) for one session. */
@Serializable
data class HandoffPayloadRow(
    @SerialName("session_id") val sessionId: String,
    val ciphertext: String,
)
