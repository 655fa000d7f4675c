/*
 * Packs tmdb, mem and lang into a Triple, keeping that order.
 */
package com.norteren.doevstream.feature.settings

internal fun combineFlags(
    tmdb: Boolean,
    mem: Float,
    lang: String,
): Triple<Boolean, Float, String> = Triple(tmdb, mem, lang)
