package com.norteren.doevstream.feature.addons

/**
 * Result of splitting items into duplicates and non-duplicates:
 * [keep] = items to preserve, [remove] = items to drop.
 */
data class DuplicateSplit<T>(
    val keep: List<T>,
    val remove: List<T>
)
