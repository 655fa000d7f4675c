package com.norteren.doevstream.core.ui.welcome

/** App languages offered on the welcome screen, in display order. */
val WELCOME_LANGUAGES: List<String> = listOf(
    "en", "pt", "es", "fr", "de", "it", "nl", "pl", "tr", "ru", "ar", "hi", "ja", "ko", "zh",
)

/**
 * The language the welcome list starts on: the system language when the app offers it
 * ("pt-BR" and "PT" both give "pt"), otherwise English.
 */
fun welcomeInitialCode(systemLanguage: String): String {
    val code = systemLanguage.substringBefore('-').substringBefore('_').lowercase()
    return if (code in WELCOME_LANGUAGES) code else "en"
}
