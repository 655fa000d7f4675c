package com.norteren.doevstream.core.supabase

import kotlinx.serialization.Serializable

// Model: Remote Play Request

@Serializable
data class RemotePlayRequest(
    val id: String,
    @kotlinx.serialization.SerialName("target_device_id") val targetDeviceId: String,
    @kotlinx.serialization.SerialName("content_type") val contentType: String,
    @kotlinx.serialization.SerialName("content_id") val contentId: String,
    val season: Int? = null,
    val episode: Int? = null,
    val title: String? = null,
    val poster: String? = null,
    @kotlinx.serialization.SerialName("stream_url") val streamUrl: String,
    @kotlinx.serialization.SerialName("expires_at") val expiresAt: String,
)
