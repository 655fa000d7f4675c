/*
 * Pairs two channel key strings in the given order.
 */
package com.norteren.doevstream.feature.livetv

private fun pairChannelKeys(first: String, second: String): Pair<String, String> = first to second
