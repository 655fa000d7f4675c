package com.norteren.doevstream.feature.updater

/**
 * A release described by `latest.json`, already narrowed down to one platform.
 * `whatsNew` keeps every language — the localised text is chosen where it is shown.
 */
data class AppRelease(
    val platform: String,
    val versionCode: Int,
    val versionName: String,
    val url: String,
    /** Lowercase hex sha256 of the release file. */
    val sha256: String,
    val sizeBytes: Long,
    val minVersionCode: Int?,
    val whatsNew: Map<String, String>,
) {
    /** Best match for the device language, then the bare language code, then English. */
    fun whatsNewFor(language: String): String? =
        whatsNew[language]
            ?: whatsNew[language.substringBefore('-')]
            ?: whatsNew["en"]
}
