/*
 * Orders ug4 values by h, largest first, by swapping compareValues arguments.
 */
package com.norteren.doevstream.feature.player

import unnamed.ug4

internal class DescendingComparator : Comparator<ug4> {
    override fun compare(
        a: ug4,
        b: ug4,
    ): Int = compareValues(b.h, a.h)
}
