package com.norteren.doevstream.feature.addons

import com.norteren.doevstream.core.database.entity.AddonEntity

/**
 * Default addon manifest URLs.
 */
internal val DEFAULT_ADDON_URLS = listOf(
    "https://v3-cinemeta.strem.io/manifest.json",
    "https://opensubtitles-v3.strem.io/manifest.json",
)

/**
 * Well-known built-in addon identifiers.
 */
private const val CINEMETA_ID           = "com.linvo.cinemeta"
/**
 * Same string as the first default URL.
 */
private const val CINEMETA_MANIFEST_URL = "https://v3-cinemeta.strem.io/manifest.json"

/**
 * True when this addon is a built-in one.
 * Checked by id or by the manifest URL host.
 */
fun AddonEntity.isBuiltIn(): Boolean =
    isBuiltInAddon(id, manifestUrl)

/**
 * Returns the next install order to use when inserting a new addon.
 */
fun nextInstallOrder(existingOrders: Collection<Int>): Int =
    (existingOrders.maxOrNull() ?: -1) + 1

/**
 * Either test suffices: a matching id alone, or a URL containing the Cinemeta host anywhere in it.
 * A null id with a null URL gives false.
 */
fun isBuiltInAddon(id: String?, manifestUrl: String?): Boolean =
    id == CINEMETA_ID || (manifestUrl != null && "v3-cinemeta.strem.io" in manifestUrl)
