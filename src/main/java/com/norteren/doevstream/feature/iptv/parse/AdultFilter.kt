package com.norteren.doevstream.feature.iptv.parse

object AdultFilter {
    // Match adult terms only on a word boundary (not inside another word, e.g.
    // "addict" or "hdxxx"). Both the group and the channel name are checked.
    private val adult = Regex(
        "(?i)(^|[^a-z])(xxx|adults?|18\\s*\\+|\\+\\s*18|porn\\w*|erotic\\w*|" +
            "for adults|hentai)([^a-z]|$)",
    )

    /**
     * A null field never counts as adult, and a match in either the group or the name is enough.
     */
    fun isAdult(group: String?, name: String?): Boolean {
        return (group != null && adult.containsMatchIn(group)) ||
            (name != null && adult.containsMatchIn(name))
    }
}
