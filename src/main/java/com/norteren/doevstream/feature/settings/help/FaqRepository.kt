package com.norteren.doevstream.feature.settings.help

import android.content.Context
import org.json.JSONObject

/**
 * Loads the Help FAQ for a UI language from bundled JSON assets. Each file is
 * `assets/faq/<part>.<lang>.json` (`{"items":[{id,order,q,a},...]}`).
 *
 * A FAQ is two parts, `common` and `flavor`, merged into one list sorted by `order`.
 *
 * Resolution is lenient: a part's requested lang, else its `en`, else empty. The fallback is per
 * part, so a missing translation of one part does not drop the other.
 */
object FaqRepository {
    // Languages with bundled FAQ assets; any other language falls back to en.
    val LANGUAGES = setOf(
        "en", "ar", "de", "es", "fr", "hi", "it", "ja", "ko",
        "nl", "pl", "pt", "ru", "tr", "zh",
    )

    private fun read(context: Context, part: String, lang: String): List<FaqItem>? =
        runCatching {
            // Any failure, whether a missing asset or malformed JSON, gives null, so a broken
            // translation falls back to en.
            context.assets.open("faq/$part.$lang.json")
                .bufferedReader()
                .use { parse(it.readText()) }
        }.getOrNull()

    fun load(context: Context, uiLang: String): List<FaqItem> {
        // Only lowercased: "pt-BR" becomes "pt-br", which is not in LANGUAGES, so it loads en.
        val lang = uiLang.lowercase().let { if (it in LANGUAGES) it else null } ?: "en"
        // Only the en fallback is made empty, so a part missing in both languages contributes
        // nothing.
        val common = read(context, "common", lang) ?: read(context, "common", "en").orEmpty()
        val flavor = read(context, "flavor", lang) ?: read(context, "flavor", "en").orEmpty()
        // sortedBy is stable, so at equal order flavor items stay ahead of common items.
        return (flavor + common).sortedBy { it.order }
    }

    fun parse(json: String): List<FaqItem> {
        // Throws on a missing key or wrong type, so one bad item makes read drop the whole part.
        val items = JSONObject(json).getJSONArray("items")
        return (0 until items.length()).map { i ->
            val o = items.getJSONObject(i)
            FaqItem(
                id = o.getString("id"),
                order = o.getInt("order"),
                question = o.getString("q"),
                answer = o.getString("a"),
            )
        }
    }
}
