package com.norteren.doevstream.core.supabase

import java.time.Instant
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** What this installation reports about itself in its `devices` row. */
data class DeviceMetadata(
    val deviceId: String,
    val deviceName: String,
    val platform: String,
    val appVersion: String,
)

/**
 * A row of `devices`, one per user and device id. A row built here stamps [lastSeen] with the
 * current time, so every upsert refreshes it; a row read back carries the server's value.
 */
@Serializable
data class RemoteDevice(
    @SerialName("user_id") val userId: String? = null,
    @SerialName("device_id") val deviceId: String,
    @SerialName("device_name") val deviceName: String? = null,
    val platform: String? = null,
    @SerialName("app_version") val appVersion: String? = null,
    @SerialName("last_seen") val lastSeen: String? = Instant.now().toString(),
)

/**
 * The row written at sign-in: as [RemoteDevice], and it clears a revocation the device may carry
 * from an earlier sign-out elsewhere.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class RemoteDeviceSignIn(
    @SerialName("user_id") val userId: String,
    @SerialName("device_id") val deviceId: String,
    @SerialName("device_name") val deviceName: String,
    val platform: String,
    @SerialName("app_version") val appVersion: String,
    @SerialName("last_seen") val lastSeen: String = Instant.now().toString(),
    @EncodeDefault(EncodeDefault.Mode.ALWAYS)
    @SerialName("revoked_at") val revokedAt: String? = null,
)

/** The queued key of a device row delete; the user id is added when it is sent. */
@Serializable
data class DeviceDeleteKey(@SerialName("device_id") val deviceId: String)
