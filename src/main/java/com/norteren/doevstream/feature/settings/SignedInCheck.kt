/*
 * Returns true only when the given value is non-null and present in the set.
 */
package com.norteren.doevstream.feature.settings

private class SignedInCheck : suspend (String?, Set<String>) -> Boolean {
    override suspend fun invoke(value: String?, values: Set<String>): Boolean =
        value != null && values.contains(value)
}
