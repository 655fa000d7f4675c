package com.norteren.doevstream.core.network

/**
 * Build-wide content rules, set once at start from the build flavour (`TvApp.onCreate`).
 * Until then the strict values hold: no adult content.
 */
object ContentPolicy {
    /** Adult titles may be listed (e.g. in TMDB recommendations). */
    @Volatile
    var adultAllowed: Boolean = false
        private set

    /** A Play Store build: only Cinemeta is installed as a default add-on. */
    @Volatile
    var playStore: Boolean = false
        private set

    fun init(adultAllowed: Boolean, playStore: Boolean) {
        this.adultAllowed = adultAllowed
        this.playStore = playStore
    }
}
