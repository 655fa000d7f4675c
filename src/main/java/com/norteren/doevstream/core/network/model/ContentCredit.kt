package com.norteren.doevstream.core.network.model

import com.norteren.doevstream.core.network.api.StremioAddonService
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.withTimeoutOrNull

// Cache keyed by "<addon base>|<type>|<id>". An empty string caches a miss.
private val creditCache = ConcurrentHashMap<String, String>()

/**
 * creditLine never returns blank text, so this value only marks an addon already checked that has
 * no credit.
 */
private const val NO_CREDIT = ""
private const val BLENDER_MARK = "© Blender Foundation"

/**
 * First "© Blender Foundation" credit line found in the descriptions of the
 * specific meta addons that cover the id, or null when none carries one.
 */
suspend fun fetchAddonCredit(
    service: StremioAddonService,
    manifests: List<Pair<String, AddonManifest>>,
    type: String,
    id: String,
): String? {
    // Manifest order decides which credit wins; later addons are not fetched once one is found.
    for (base in specificMetaAddonBases(manifests, id)) {
        val key = "$base|$type|$id"
        val cached = creditCache[key]
        if (cached != null) {
            if (cached.isNotEmpty()) return cached
            // A cached miss skips this addon without a refetch.
            continue
        }
        // Capped at eight seconds; a timeout or error yields null meta, which is cached below as a
        // miss and not retried.
        val meta = withTimeoutOrNull(8_000) {
            runCatching { service.getMeta("$base/meta/$type/$id.json").meta }.getOrNull()
        }
        val credit = creditLine(listOf(meta?.description))
        creditCache[key] = credit ?: NO_CREDIT
        if (credit != null) return credit
    }
    return null
}

/** First non-blank credit in [texts]: the rest of the line starting at the "© Blender Foundation" mark. */
fun creditLine(texts: List<String?>): String? =
    texts.firstNotNullOfOrNull { text ->
        val i = text?.indexOf(BLENDER_MARK) ?: -1
        if (text == null || i < 0) null
        else {
            // Keep only the line that starts at the mark, without trailing dots.
            text.substring(i).lineSequence().first().trim().trimEnd('.').takeIf { it.isNotBlank() }
        }
    }

/**
 * Base URLs of every installed meta addon whose manifest covers this id: it
 * declares "meta" and an idPrefixes entry longer than two characters that the
 * id starts with.
 */
fun specificMetaAddonBases(manifests: List<Pair<String, AddonManifest>>, id: String): List<String> =
    manifests
        .filter { entry ->
            val d = entry.second
            "meta" in d.resources &&
                d.idPrefixes?.any { prefix -> prefix.length > 2 && id.startsWith(prefix) } == true
        }
        .map { it.first.removeSuffix("/manifest.json") }
