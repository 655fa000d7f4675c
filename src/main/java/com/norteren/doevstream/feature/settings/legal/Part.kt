package com.norteren.doevstream.feature.settings.legal

/** A piece of the sign-up notice: plain text, or the name of a document that opens it. */
sealed interface Part {
    data class Text(val text: String) : Part
    data class Link(val text: String, val doc: LegalDocId) : Part
}

/**
 * Splits [template] (with `%1$s` for the Terms and `%2$s` for the Privacy Policy) into parts, in
 * the order the translation puts them.
 */
internal fun legalParts(template: String, terms: String, privacy: String): List<Part> {
    val parts = mutableListOf<Part>()
    var rest = template
    while (rest.isNotEmpty()) {
        val t = rest.indexOf("%1\$s")
        val p = rest.indexOf("%2\$s")
        val next = listOf(t, p).filter { it >= 0 }.minOrNull()
        if (next == null) {
            parts += Part.Text(rest)
            break
        }
        if (next > 0) parts += Part.Text(rest.substring(0, next))
        parts += if (next == t) Part.Link(terms, LegalDocId.Terms) else Part.Link(privacy, LegalDocId.Privacy)
        rest = rest.substring(next + 4)
    }
    return parts
}
