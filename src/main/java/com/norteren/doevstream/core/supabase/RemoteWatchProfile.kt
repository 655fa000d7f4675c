package com.norteren.doevstream.core.supabase

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A row of `watch_profiles`: one viewer of the account. [createdAt] is set by the server and
 * never sent, so an insert keeps the column's default. A blank [languageCode] follows the app's language.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class RemoteWatchProfile(
    val id: String,
    @SerialName("user_id") val userId: String,
    val name: String,
    @SerialName("avatar_color") val avatarColor: String = "#E50914",
    @SerialName("avatar_emoji") val avatarEmoji: String? = null,
    @SerialName("is_kids") val isKids: Boolean = false,
    @SerialName("kids_age") val kidsAge: Int? = null,
    @SerialName("avatar_url") val avatarUrl: String? = null,
    @SerialName("language_code") val languageCode: String = "",
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    @SerialName("created_at") val createdAt: String? = null,
)

/**
 * Oldest profile first; rows without a creation time keep their order after the dated ones.
 */
internal fun creationOrder(profiles: List<RemoteWatchProfile>): List<RemoteWatchProfile> =
    profiles.sortedWith(compareBy(nullsLast()) { it.createdAt?.let(::epochMsOrNull) })

/** Milliseconds of an ISO-8601 instant, or null when it doesn't parse. */
internal fun epochMsOrNull(iso: String): Long? =
    runCatching { java.time.OffsetDateTime.parse(iso).toInstant().toEpochMilli() }.getOrNull()
        ?: runCatching { java.time.Instant.parse(iso).toEpochMilli() }.getOrNull()
