package com.norteren.doevstream.core.network.model

/**
 * An add-on's display name and its base URL (the manifest URL without "/manifest.json").
 */
data class AddonBase(
    val name: String,
    val base: String,
)
