package com.norteren.doevstream.core.ui.util

import java.util.Locale

/**
 * Maps a language (BCP-47 tag) to its localized display name using the
 * platform's own localization ([Locale.getDisplayLanguage]).
 */
object LanguageNames {

    /** Localized name of the language for [code], capitalized; the code if unknown. */
    fun ofCode(code: String, locale: Locale = Locale.getDefault()): String {
        // An unrecognized code may come back from the platform blank or as the code itself; either
        // case falls through to the uppercase fallback.
        val display = Locale.forLanguageTag(code).getDisplayLanguage(locale)
        // With no localized name, the code is shown uppercased, e.g. "xx" becomes "XX".
        if (display.isBlank() || display.equals(code, ignoreCase = true)) return code.uppercase()
        // Some locales give language names in lowercase. Only the first character is titlecased,
        // using the target locale's casing rules.
        return display.replaceFirstChar { if (it.isLowerCase()) it.titlecase(locale) else it.toString() }
    }

    /**
     * Maps a supported-language name ("English") to its localized language name
     * in [locale]. Unknown names pass through unchanged.
     */
    fun ofEnglishName(name: String, locale: Locale = Locale.getDefault()): String =
        englishToCode[name.lowercase()]?.let { ofCode(it, locale) } ?: name

    // Supported-language names (English, lowercased) -> ISO code.
    private val englishToCode = mapOf(
        "english" to "en", "spanish" to "es", "french" to "fr", "german" to "de",
        "portuguese" to "pt", "italian" to "it", "japanese" to "ja", "korean" to "ko",
        "chinese" to "zh", "arabic" to "ar", "russian" to "ru", "hindi" to "hi",
        "dutch" to "nl", "swedish" to "sv", "norwegian" to "no", "danish" to "da",
        "finnish" to "fi", "polish" to "pl", "turkish" to "tr", "hebrew" to "he",
        "thai" to "th", "vietnamese" to "vi", "indonesian" to "id", "czech" to "cs",
        "hungarian" to "hu", "romanian" to "ro", "bulgarian" to "bg", "croatian" to "hr",
        "serbian" to "sr", "ukrainian" to "uk", "persian" to "fa", "greek" to "el",
        "malay" to "ms", "tamil" to "ta", "telugu" to "te"
    )
}
