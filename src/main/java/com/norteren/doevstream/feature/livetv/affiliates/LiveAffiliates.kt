package com.norteren.doevstream.feature.livetv.affiliates

import android.content.Context
import com.norteren.doevstream.feature.livetv.AffiliateSection
import com.norteren.doevstream.feature.livetv.catalog.LiveCatalogRepository

/**
 * Loads the affiliate / partner card section from the bundled
 * `assets/live/affiliates.json`.
 *
 * Missing/unreadable asset ⇒ the section hides itself.
 */
object LiveAffiliates {

    const val ASSET = "live/affiliates.json"

    /** `null` when the asset is missing, malformed, or empty after dropping
     *  cards without a url — the UI then omits the whole section. */
    fun load(context: Context): AffiliateSection? {
        // runCatching turns a missing asset or a parse failure into null, so a broken file hides
        // the section instead of crashing the screen.
        val catalog = runCatching {
            context.assets.open(ASSET).bufferedReader(Charsets.UTF_8)
                .use { LiveCatalogRepository.parseAffiliates(it.readText()) }
        }.getOrNull() ?: return null

        // Cards with a blank `url` are skipped.
        val cards = catalog.cards.filter { it.url.isNotBlank() }
        // A catalog whose cards all lack a url also hides the section, so AffiliateSection never
        // receives an empty list.
        if (cards.isEmpty()) return null

        return AffiliateSection(
            title = context.getString(R.string.live_aff_title),
            paidLabel = context.getString(R.string.live_aff_paid),
            disclosure = context.getString(R.string.live_aff_disclosure),
            scanLabel = context.getString(R.string.live_aff_scan),
            openLabel = context.getString(R.string.live_aff_open),
            cards = cards,
        )
    }
}
