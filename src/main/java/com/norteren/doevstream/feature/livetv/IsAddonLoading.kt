/*
 * Reports whether the selected addon source is still loading; sources without the "addon:" prefix
 * always give false.
 */
package com.norteren.doevstream.feature.livetv

private fun isAddonLoading(selected: String, addonLoads: Map<String, LiveGuideViewModel.AddonLoad>): Boolean {
    if (!selected.startsWith("addon:")) return false
    val entry = addonLoads[selected.removePrefix("addon:")]
    // An addon with no load entry yet counts as loading.
    return entry?.loading != false
}
