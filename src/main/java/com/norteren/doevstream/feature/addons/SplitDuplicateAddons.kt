package com.norteren.doevstream.feature.addons

/**
 * Waits before each retry of the add-on installs that failed during a pull: 30 s, 2 min, 10 min.
 */
internal val INSTALL_RETRY_DELAYS_MS: List<Long> = listOf(30_000L, 120_000L, 600_000L)

/**
 * Groups [pairs] (row, installed manifest id) by manifest id. In each group the row with the
 * greatest [selector] value is kept and the others are removed; a null value counts as the oldest.
 * Among equal values the first row wins. Rows without a duplicate are all kept, in input order.
 */
internal fun <T, K : Comparable<K>> splitDuplicateAddons(
    pairs: List<Pair<T, String>>,
    selector: (T) -> K?,
): DuplicateSplit<T> {
    val keep = mutableListOf<T>()
    val remove = mutableListOf<T>()
    val comparator = nullsFirst(naturalOrder<K>())
    pairs.groupBy({ it.second }, { it.first }).values.forEach { rows ->
        var newest = rows.first()
        for (row in rows.drop(1)) {
            if (comparator.compare(selector(row), selector(newest)) > 0) newest = row
        }
        keep.add(newest)
        rows.forEach { if (it !== newest) remove.add(it) }
    }
    return DuplicateSplit(keep, remove)
}
