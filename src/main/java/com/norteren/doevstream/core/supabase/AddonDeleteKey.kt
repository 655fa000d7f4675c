/*
 * Serializable pair of profile id and addon manifest URL, with snake_case field names.
 */
package com.norteren.doevstream.core.supabase

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AddonDeleteKey(
    @SerialName("profile_id") val profileId: String,
    @SerialName("manifest_url") val manifestUrl: String,
)
