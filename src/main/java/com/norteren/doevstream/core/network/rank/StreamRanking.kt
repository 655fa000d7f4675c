package com.norteren.doevstream.core.network.rank

import com.norteren.doevstream.core.network.model.StreamObject
import kotlin.text.Regex

/**
 * Ranks streams by the language and quality read out of their text (name, title, description, filename).
 *
 * Tiers, best first:
 *   1. The stream names the user's language.
 *   2. Multi/dual audio, or no recognizable language at all.
 *   3. Only other languages.
 * For an English user, tier 2 is promoted to tier 1.
 *
 * Languages are read both from country flag emojis (🇬🇧, 🇩🇪, …) and from words such as
 * "English"/"Portuguese"/"Dublado"/"vff" and native-script names like "Português"/"Español"/"Français".
 * Subtitle notes are stripped before parsing (see [withoutSubtitleNotes]), since subtitle availability
 * is not audio.
 */
object StreamRanking {
    /** A stream's parsed metadata plus its resolved tier (lower is better). */
    data class Rank(
        val tier: Int,
        val quality: Int,
        val languages: Set<String>,
        val multi: Boolean,
        // The language tier before the English-user promotion applied to [tier].
        val languageTier: Int = tier,
    )

    private val RI_A = 0x1F1E6   // REGIONAL INDICATOR SYMBOL LETTER A
    private val RI_Z = 0x1F1FF   // REGIONAL INDICATOR SYMBOL LETTER Z

    // Country flag (two regional-indicator letters) → language code.
    private val FLAGS = mapOf(
        "GB" to "en", "US" to "en", "AU" to "en", "CA" to "en", "NZ" to "en", "IE" to "en",
        "DE" to "de", "AT" to "de", "CH" to "de",
        "FR" to "fr", "BE" to "fr",
        "ES" to "es", "MX" to "es", "AR" to "es", "CO" to "es", "CL" to "es",
        "IT" to "it",
        "PT" to "pt", "BR" to "pt",
        "NL" to "nl", "PL" to "pl", "RU" to "ru", "TR" to "tr",
        "JP" to "ja", "KR" to "ko", "CN" to "zh", "TW" to "zh", "HK" to "zh",
        "IN" to "hi", "SA" to "ar", "AE" to "ar", "EG" to "ar",
    )

    private val CAM = Regex("\\b(cam|camrip|hdcam|ts|hdts|telesync|tc|hdtc|telecine)\\b")
    private val Q2160 = Regex("\\b(2160p|4k|uhd)\\b")
    private val Q1440 = Regex("\\b1440p\\b")
    private val Q1080 = Regex("\\b(1080[pi]|fhd|fullhd)\\b")
    private val Q720 = Regex("\\b(720p|hdtv)\\b")
    private val Q480 = Regex("\\b(480p|576p|360p|sd|dvdrip|dvd)\\b")
    private val HDR = Regex("\\b(hdr|hdr10|hdr10\\+|dv|dovi|dolby ?vision)\\b")
    // Multi-audio / dual-audio markers.
    private val MULTI = Regex("(?i)\\b(multi|multi[- ]?audio|multi[- ]?lang\\w*|dual[- ]?audio|dual|(?<!web[-. ])dl|ml)\\b")
    private val ONLY_DUB = Regex("\\b(only|\\w*dub|dubbed|dubbing|dublado|doblada|doblaje)\\b")
    private val SUBTITLE_NOTE = Regex("(?i)(\\bsubs?\\b|\\bsubtitles?\\b|\\bsubtitled\\b|\\bsoft ?subs?\\b|\\bhard ?subs?\\b|\\blegendado\\b|\\bvost\\w*|💬)[^|\\n•/\\[\\]()]*")

    private fun wordPattern(vararg words: String): Regex =
        Regex("\\b(${words.joinToString("|")})\\b")

    // Subtitle availability ("Subtitles: en-US, pt-BR…", "💬 ITA/ENG…") is not audio. Remove every
    // subtitle label/list before language detection.
    private fun withoutSubtitleNotes(text: String): String = SUBTITLE_NOTE.replace(text, " ")

    // Language words → code, matched as whole words against the lowercased text, for releases that
    // label audio in text instead of (or besides) a flag.
    private val WORDS: Map<String, Regex> = mapOf(
        "en" to wordPattern("english", "eng"),
        "de" to wordPattern("german", "deutsch", "ger", "deu"),
        "fr" to wordPattern("french", "francais", "fre", "fra", "vff", "vfq", "vfi", "vf", "vf2", "truefrench"),
        "es" to wordPattern("spanish", "espanol", "castellano", "latino", "spa", "esp"),
        "it" to wordPattern("italian", "italiano", "ita"),
        "pt" to wordPattern("portuguese", "portugues", "brazilian", "dublado", "por", "pt-br", "ptbr"),
        "nl" to wordPattern("dutch", "nederlands", "dut", "nld"),
        "pl" to wordPattern("polish", "polski", "lektor", "pol"),
        "ru" to wordPattern("russian", "rus"),
        "tr" to wordPattern("turkish", "turkce", "tur"),
        "ja" to wordPattern("japanese", "jpn", "jap"),
        "ko" to wordPattern("korean", "kor"),
        "zh" to wordPattern("chinese", "mandarin", "cantonese", "chi", "zho", "chs", "cht"),
        "hi" to wordPattern("hindi", "hin"),
        "ar" to wordPattern("arabic", "ara"),
    )

    // Native-script language names → code, substring-matched against the lowercased text.
    private val NATIVE: Map<String, List<String>> = mapOf(
        "fr" to listOf("français"),
        "es" to listOf("español"),
        "pt" to listOf("português"),
        "tr" to listOf("türkçe"),
        "ru" to listOf("русский"),
        "ja" to listOf("日本語"),
        "ko" to listOf("한국어"),
        "zh" to listOf("中文", "国语", "粤语"),
        "hi" to listOf("हिन्दी", "हिंदी"),
        "ar" to listOf("العربية", "عربي"),
    )

    private fun wordLanguagesOf(cleaned: String): MutableSet<String> {
        // Every WORDS pattern and NATIVE entry is lower case.
        val text = cleaned.lowercase()
        val out = mutableSetOf<String>()
        for ((lang, pattern) in WORDS) if (pattern.containsMatchIn(text)) out += lang
        for ((lang, words) in NATIVE) if (words.any { text.contains(it) }) out += lang
        return out
    }

    /** Language codes named by the stream's text — via country-flag emojis AND language words. */
    fun languagesOf(text: String): Set<String> {
        val cleaned = withoutSubtitleNotes(text)
        val out = mutableSetOf<String>()
        val cps = cleaned.codePoints().toArray()
        var i = 0
        // Stops one short so cps[i + 1] exists; empty or one-code-point text never enters the
        // loop.
        while (i < cps.size - 1) {
            val a = cps[i]; val b = cps[i + 1]
            if (a in RI_A..RI_Z && b in RI_A..RI_Z) {
                // Offset from A gives the letter, e.g. RI_A+6 and RI_A+1 give "GB", then "en";
                // pairs absent from FLAGS add nothing.
                val code = "${'A' + (a - RI_A)}${'A' + (b - RI_A)}"
                FLAGS[code]?.let { out += it }
                // Consume both code points so the second letter of one flag is never paired with
                // the first of the next.
                i += 2
            } else {
                i++
            }
        }
        out += wordLanguagesOf(cleaned)
        return out
    }

    /**
     * Lowercase base language code: trimmed, cut at the first '-' or '_', and limited to two characters
     * (pt-BR → pt, en_US → en).
     */
    fun normalizeLanguage(code: String): String =
        code.trim().lowercase().substringBefore('-').substringBefore('_').take(2)

    /** [text]'s quality score — higher is better. Cams score below every real rip. */
    fun qualityOf(text: String): Int {
        // The quality patterns are lower case and have no (?i), hence the lowercasing.
        val t = text.lowercase()
        // Checked before resolution, so "hdcam 1080p" scores -10, not 30.
        if (CAM.containsMatchIn(t)) return -10
        val q = when {
            // The first match wins, highest first: "2160p 1080p" scores 40.
            Q2160.containsMatchIn(t) -> 40
            Q1440.containsMatchIn(t) -> 35
            Q1080.containsMatchIn(t) -> 30
            Q720.containsMatchIn(t) -> 20
            Q480.containsMatchIn(t) -> 10
            else -> 0
        }
        // HDR adds a point on top of a known resolution.
        return if (q > 0 && HDR.containsMatchIn(t)) q + 1 else q
    }

    /**
     * Stable sort of [items] by the [Rank] of each item's [text], computed once per item.
     *  - `languageFirst = true`: tier first, then quality (best first).
     *  - `languageFirst = false`: quality first (best first), then language tier.
     */
    fun <T> rank(items: List<T>, userLanguage: String, languageFirst: Boolean = false, text: (T) -> String): List<T> {
        // Normalized once here, so "en-US" compares equal to the "en" codes in languagesOf.
        val t = normalizeLanguage(userLanguage)
        val by = items.associateWithTo(LinkedHashMap(items.size)) { rankOf(text(it), t) }
        return items.sortedWith(
            if (languageFirst) compareBy<T>({ by.getValue(it).tier }, { -by.getValue(it).quality })
            else compareBy<T>({ -by.getValue(it).quality }, { by.getValue(it).languageTier }),
        )
    }

    /** Parsed metadata + resolved tier for one stream's text. */
    fun rankOf(text: String, userLanguage: String): Rank {
        val t = normalizeLanguage(userLanguage)
        val labels = withoutSubtitleNotes(text)
        // languagesOf removes subtitle notes itself, so it takes the raw text.
        val langs = languagesOf(text)
        // Languages known only from flags (no language word) and no dub marker count as multi-audio.
        val onlyDub = langs.isNotEmpty() && wordLanguagesOf(labels).isEmpty() &&
            !ONLY_DUB.containsMatchIn(labels.lowercase())
        // MULTI carries (?i), so raw labels work; ONLY_DUB does not, so it gets lowercased text.
        val multi = MULTI.containsMatchIn(labels) || onlyDub
        val tier = when {
            t in langs -> 1
            // Tier 3 needs a known language that is not the user's and no multi marker.
            !multi && langs.isNotEmpty() -> 3
            else -> 2
        }
        // For an English user, multi-audio or untagged streams rank with the user's language.
        val finalTier = if (tier == 2 && t == "en") 1 else tier
        return Rank(
            tier = finalTier,
            quality = qualityOf(text),
            languages = langs,
            multi = multi,
            languageTier = tier,
        )
    }

    fun rankStreams(streams: List<StreamObject>, userLanguage: String, languageFirst: Boolean = false): List<StreamObject> =
        rank(streams, userLanguage, languageFirst) { it.rankText() }

    // The stream's name, title, description and filename joined by newlines, skipping missing parts.
    fun StreamObject.rankText(): String =
        listOfNotNull(name, title, description, behaviorHints?.filename)
            .joinToString("\n")
}
