package com.norteren.doevstream.core.supabase

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * A row of `user_settings`, one per watch profile: the structured columns plus the `data` blob
 * of player and UI preferences. The ids are filled in by the repository when it pushes.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class RemoteUserSettings(
    @SerialName("user_id") val userId: String? = null,
    @SerialName("profile_id") val profileId: String? = null,
    @SerialName("app_locale") val appLocale: String? = null,
    @SerialName("subtitle_language") val subtitleLanguage: String? = null,
    // Sent even at its default, so turning autoplay back on reaches the row.
    @EncodeDefault @SerialName("autoplay_next") val autoplayNext: Boolean = true,
    val data: JsonObject? = null,
)
