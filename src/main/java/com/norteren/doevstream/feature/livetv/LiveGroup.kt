/*
 * Pairs a Live TV group's key with its display title.
 */
package com.norteren.doevstream.feature.livetv

data class LiveGroup(
    val key: String,
    val title: String,
)
