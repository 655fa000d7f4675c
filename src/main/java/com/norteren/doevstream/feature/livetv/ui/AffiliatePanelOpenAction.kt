/*
 * Opens an affiliate card's URL in an external viewer, but only in touch mode.
 */
package com.norteren.doevstream.feature.livetv.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.norteren.doevstream.feature.livetv.catalog.AffiliateCard

private class AffiliatePanelOpenAction(
    private val touch: Boolean,
    private val context: Context,
    private val card: AffiliateCard,
) : () -> Unit {
    override fun invoke() {
        // In non-touch mode, the action returns immediately without starting anything.
        if (!touch) return
        // `FLAG_ACTIVITY_NEW_TASK` allows launching from a non-Activity context. Any throwable,
        // such as no handler for the URL, is ignored.
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(card.url)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        } catch (_: Throwable) {}
    }
}
