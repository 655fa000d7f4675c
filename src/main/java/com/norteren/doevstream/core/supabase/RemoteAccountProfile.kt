package com.norteren.doevstream.core.supabase

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The account's row of `profiles` (keyed by the user id), with the Kids Mode PIN hash. */
@Serializable
data class RemoteAccountProfile(
    val id: String,
    @SerialName("kids_pin_hash") val kidsPinHash: String? = null,
)
