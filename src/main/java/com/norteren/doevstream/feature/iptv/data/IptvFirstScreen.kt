package com.norteren.doevstream.feature.iptv.data

object IptvFirstScreen {
    /** Channels painted on first draw — a screenful, not a playlist. */
    const val LIGHT_CHANNELS = 40

    /** Guide window before and after now. */
    const val GUIDE_BEFORE_MS = 2 * 60 * 60_000L
    /**
     * The guide spans 2 h back plus 24 h ahead: 7,200,000 + 86,400,000 = 93,600,000 ms.
     */
    const val GUIDE_AFTER_MS = 24 * 60 * 60_000L

    /** Age after which the store counts as stale. */
    const val MAX_AGE_MS = 30 * 60_000L

    /** Number of channels whose EPG is keyed eagerly. */
    const val EPG_EAGER = 120

    /** The country that should open first: the head of [orderCountries]. */
    fun firstCountry(indexed: List<CountryCount>): String? =
        orderCountries(indexed).firstOrNull()?.country

    /** Country index ordered for a fresh visit: at most one empty-country
     *  bucket, then the named countries by distinct-channel count DESC. */
    fun orderCountries(indexed: List<CountryCount>): List<CountryCount> {
        // sortedByDescending is stable, so countries with equal counts keep their input order.
        val named = indexed.filter { it.country.isNotEmpty() }
            .sortedByDescending { it.n }
        // Any further empty-country buckets are dropped.
        return indexed.filter { it.country.isEmpty() }.take(1) + named
    }
}
