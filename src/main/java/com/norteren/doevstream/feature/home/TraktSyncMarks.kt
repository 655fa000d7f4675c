package com.norteren.doevstream.feature.home

/**
 * Returns Trakt keys whose merged value differs, including keys that merged maps to null.
 */
fun showsChangedOnTrakt(trakt: Map<String, String>, merged: (String) -> String?): List<String> =
    trakt.filter { (key, value) -> value != null && merged(key) != value }.keys.toList()
