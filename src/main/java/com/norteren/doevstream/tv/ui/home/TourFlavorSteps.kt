/*
 * Supplies TV-specific tour steps as lists of TourStep. Each step pairs a title string with a body
 * string taken from the IPTV, VPN or app resource bundles.
 */
package com.norteren.doevstream.tv.ui.home

import com.norteren.doevstream.core.ui.tour.TourStep
import com.norteren.doevstream.tv.R

/**
 * TV — passos extra do tour.
 */
object TourFlavorSteps {

    /**
     * This is a single step with no anchor, unlike menuExtras, which ties both of its steps to the
     * given anchor.
     */
    fun liveTv(): List<TourStep> = listOf(
        TourStep(
            com.norteren.doevstream.feature.iptv.R.string.tour_live_iptv_title,
            com.norteren.doevstream.feature.iptv.R.string.tour_live_iptv_body,
        ),
    )

    /** Passos do tour ancorados em [anchor] no menu. */
    fun menuExtras(anchor: String): List<TourStep> = listOf(
        TourStep(
            com.norteren.doevstream.feature.iptv.R.string.tour_iptv_title,
            com.norteren.doevstream.feature.iptv.R.string.tour_iptv_body_tv,
            anchor,
        ),
        TourStep(
            com.norteren.doevstream.feature.vpn.R.string.tour_vpn_title,
            com.norteren.doevstream.feature.vpn.R.string.tour_vpn_body_tv,
            anchor,
        ),
    )

    /**
     * This one step uses this app's own R rather than a feature module's.
     */
    fun findMore(): List<TourStep> = listOf(
        TourStep(R.string.tp_addons_find_title, R.string.tp_addons_find_body),
    )
}
