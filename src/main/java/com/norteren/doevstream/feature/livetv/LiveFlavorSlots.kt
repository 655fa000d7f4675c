package com.norteren.doevstream.feature.livetv

/**
 * Optional slots for the Live TV screen; [None] leaves both empty.
 */
data class LiveFlavorSlots(
    val affiliates: AffiliateSection? = null,
    val extension: LiveExtension? = null,
) {
    companion object {
        /**
         * Shared instance that equals any LiveFlavorSlots built with both slots null.
         */
        val None = LiveFlavorSlots()
    }
}
