package com.norteren.doevstream.feature.iptv.parse

import java.text.Normalizer
import java.util.Locale

/**
 * Best-effort country detection for IPTV channels. Signals, in priority order:
 *  1. tvgCountry attribute (code or full name)
 *  2. group-title: flag emoji, leading [DE], "DE |", leading full country name
 *
 * Returns an ISO-2 country code ("DE", "GB", "US"...) or null.
 */
object CountryDetector {

    /**
     * All ISO-2 checks in this object go through this set, so a code missing from Locale's list is
     * never detected.
     */
    private val iso2: Set<String> = Locale.getISOCountries().toSet()

    // ISO-3 country code → ISO-2
    private val iso3: Map<String, String> = iso2.mapNotNull { code ->
        runCatching { Locale("", code).isO3Country.uppercase(Locale.ROOT) to code }.getOrNull()
    }.toMap()

    // ISO-3166 "code" strings that must NOT be treated as countries (e.g. "HD", "VIP")
    private val notCountries = setOf(
        "TV", "HD", "SD", "FHD", "UHD", "VIP", "PPV", "VOD", "NEW",
        "ALL", "MAX", "PRO",
    )

    /**
     * Keys must be uppercase ASCII, because every lookup folds and uppercases its token first.
     */
    private val aliases = mapOf(
        "UK" to "GB", "ENG" to "GB", "GBR" to "GB", "USA" to "US",
        "UAE" to "AE", "KSA" to "SA",
        // demonyms / local names / common spellings
        "UNITED STATES" to "US", "AMERICA" to "US", "UNITED KINGDOM" to "GB",
        "GREAT BRITAIN" to "GB", "ENGLAND" to "GB", "DEUTSCHLAND" to "DE",
        "ESPANA" to "ES", "ITALIA" to "IT", "BRASIL" to "BR",
        "NEDERLAND" to "NL", "HOLLAND" to "NL", "POLSKA" to "PL",
        "TURKIYE" to "TR", "SVERIGE" to "SE", "NORGE" to "NO",
        "DANMARK" to "DK", "SUOMI" to "FI", "SCHWEIZ" to "CH",
        "SUISSE" to "CH", "OSTERREICH" to "AT", "BELGIQUE" to "BE",
        // generic category words → nearest country
        "LATINO" to "MX", "ARABIC" to "SA",
        // very common English names
        "ITALY" to "IT", "SPAIN" to "ES", "GERMANY" to "DE", "FRANCE" to "FR",
        "CANADA" to "CA", "INDIA" to "IN",
    )

    // Aliases and English country names → code. Only ≥4-char names, sorted
    // longest-first so multi-word names win. Shorter entries are matched via
    // codeToken/aliases.
    private val names: List<Pair<String, String>> = aliases.toList().filter { it.first.length >= 4 }
        .plus(
            iso2
                .map { Locale("", it).getDisplayCountry(Locale.ENGLISH).fold().uppercase(Locale.ROOT) to it }
                .filter { it.first.length >= 4 },
        )
        .sortedByDescending { it.first.length }

    // Leading group tag like "[DE]", "(DE)", "DE |", "GER:", "USA-"
    private val bracket = Regex("^\\s*[\\[(]\\s*([A-Za-z]{2,3})\\s*[\\])]")
    /**
     * The trailing \s* is part of the match, so the text after it starts at the next word.
     */
    private val prefix = Regex("^\\s*([A-Za-z]{2,3})\\s*(?:\\||:|-|–|—|/|»)\\s*")

    // Strip diacritics so "Österreich"/"España" match the ASCII country names.
    internal fun String.fold(): String {
        val n = Normalizer.normalize(this, Normalizer.Form.NFD)
        // NFD splits "Ö" into "O" plus a combining mark, and removing \p{M} leaves "O".
        return n.replace(Regex("\\p{M}+"), "")
    }

    private fun code(token: String): String? {
        val t = token.fold().uppercase(Locale.ROOT).trim()
        // notCountries is not consulted here, so a tvg-country of "TV" still resolves.
        if (t.length == 2 && t in iso2) return t
        aliases[t]?.let { return it }
        if (t.length == 3) iso3[t]?.let { return it }
        // Full names must match the whole token: "Österreich" becomes "OSTERREICH" and maps to AT.
        return names.firstOrNull { it.first == t }?.second
    }

    /**
     * A bare 2-3 letter token is only credited as a country when it really is a
     * country code or known abbreviation — so tags like "HD" or "VIP" are
     * ignored, whereas "IT |"/"USA" still work.
     */
    private fun codeToken(token: String): String? {
        val t = token.uppercase(Locale.ROOT)
        // Tag words are rejected before the code lookup unless they are also aliases.
        if (t in notCountries && t !in aliases) return null
        aliases[t]?.let { return it }
        // Two letters must be ISO-2 and three letters must be ISO-3, so "GER" resolves only if it
        // is an ISO-3 code.
        return if (t.length == 2) t.takeIf { it in iso2 } else iso3[t]
    }

    private fun flag(s: String): String? {
        // Each regional indicator is a surrogate pair, so a flag needs 4 chars. "🇩🇪" is U+1F1E9
        // U+1F1EA, which gives "DE".
        if (s.length < 4) return null
        val c0 = s.codePointAt(0)
        val c1 = s.codePointAt(Character.charCount(c0))
        return if (c0 in 0x1F1E6..0x1F1FF && c1 in 0x1F1E6..0x1F1FF) {
            val code = "" + ('A' + (c0 - 0x1F1E6)) + ('A' + (c1 - 0x1F1E6))
            code.takeIf { it in iso2 }
        } else null
    }

    /**
     * Normalise a messy provider group-title into a concise, shared display name:
     * strip leading country flags/tags ("DE |", "[DE]", "GER:", flag emoji) so
     * every German category reads as just "Child's Fun", etc. Keeps the remainder
     * intact, so distinct categories stay distinct. Falls back to the original
     * string if stripping would leave it empty.
     */
    fun cleanGroup(group: String?): String {
        val g = group?.trim().orEmpty()
        if (g.isEmpty()) return ""
        // drop(4) removes exactly the flag's two surrogate pairs.
        var s = if (flag(g) != null) g.drop(4).trim() else g
        bracket.find(s)?.takeIf { codeToken(it.groupValues[1]) != null }
            ?.let { s = s.substring(it.range.last + 1) }
        prefix.find(s)?.takeIf { codeToken(it.groupValues[1]) != null }
            ?.let { s = s.substring(it.range.last + 1) }
        // Removes separators left after a bracket tag: "[DE] | Kids" becomes "| Kids", then
        // "Kids".
        s = s.trim().trimStart { it == '|' || it == ':' || it == '-' || it == '–' || it == ' ' }
        // "DE |" strips to "" and is returned unchanged.
        return s.ifEmpty { g }
    }

    fun detect(tvgCountry: String?, group: String?): String? {
        // Only the first listed value is used. If it does not resolve, the group signals are tried
        // next.
        tvgCountry?.split(',', ';', '|')?.firstOrNull()?.trim()?.let { code(it) }?.let { return it }

        val g = group?.trim().orEmpty()
        if (g.isEmpty()) return null

        // Emoji flag: credit it even inside noisy groups (independent signal).
        flag(g)?.let { return it }
        // [DE] / (DE) and "DE |" are explicit markers — safe to trust.
        bracket.find(g)?.let { m -> codeToken(m.groupValues[1])?.let { return it } }
        prefix.find(g)?.let { m -> codeToken(m.groupValues[1])?.let { return it } }

        // Full country name as the whole group or a word-boundary prefix
        // ("SWEDEN", "SWEDEN VIP", "GERMANY: HD") — but not mid-string
        // ("TOP SWEDISH MOVIES"). Longest names first → multi-word wins.
        val folded = g.fold().uppercase(Locale.ROOT)
        for ((name, cc) in names) {
            if (folded == name || folded.startsWith("$name ") || folded.startsWith("$name:") ||
                folded.startsWith("$name |") || folded.startsWith("$name -")
            ) return cc
        }
        return null
    }

    fun flagEmoji(code: String): String {
        // Lowercase input such as "de" yields "".
        if (code.length != 2 || !code.all { it in 'A'..'Z' }) return ""
        return code.map { Character.toChars(0x1F1E6 + (it - 'A')).concatToString() }.joinToString("")
    }
}
