package com.norteren.doevstream.feature.settings.help

/** Localized strings for the Help FAQ screen. */
internal class FaqStrings(
    val title: String,
    val intro: String,
    val offline: String,
    val back: String,
    val expand: String,
    val collapse: String,
    val feedback: String,
)
