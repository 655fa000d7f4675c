/*
 * Combines the query string and the isTv flag into a Pair, unchanged.
 */
package com.norteren.doevstream.feature.iptv.ui

internal class GroupsPairTransform : suspend (String, Boolean) -> Pair<String, Boolean> {
    override suspend fun invoke(query: String, isTv: Boolean): Pair<String, Boolean> = Pair(query, isTv)
}
