package com.norteren.doevstream.core.supabase

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An add-on installed on a watch profile, as kept in `user_addons` (one row per profile and
 * manifest URL). [installOrder] is the add-on's position in the profile's list.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class RemoteUserAddon(
    @SerialName("manifest_url") val manifestUrl: String,
    val name: String? = null,
    val version: String? = null,
    val enabled: Boolean = true,
    @SerialName("install_order") val installOrder: Int = 0,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    @SerialName("installed_at") val installedAt: String? = null,
)

/** The row as written: the add-on plus its owner and profile. */
@Serializable
internal data class UserAddonRow(
    @SerialName("user_id") val userId: String,
    @SerialName("profile_id") val profileId: String,
    @SerialName("manifest_url") val manifestUrl: String,
    val name: String? = null,
    val version: String? = null,
    val enabled: Boolean = true,
    @SerialName("install_order") val installOrder: Int = 0,
)
