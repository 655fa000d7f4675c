package com.norteren.doevstream.feature.settings

/** The "sync history to Trakt" action. */
sealed class BackfillState {
    data object Idle : BackfillState()
    data object Running : BackfillState()
    data class Success(val episodeCount: Int, val movieCount: Int) : BackfillState()
    /** Trakt refused the token: the user must link again. */
    data object NeedsReconnect : BackfillState()
    data class Error(val message: String) : BackfillState()
}

/**
 * What a backfill sends: the [episodes] and [movies] Trakt lacks; [seedOnly] shows already have
 * plays on Trakt and are left as they are.
 */
data class BackfillPlan(
    val episodes: List<LocalWatched>,
    val movies: List<LocalWatched>,
    val seedOnly: Set<String>,
)

/** The app languages the UI is translated into. */
val SUPPORTED_APP_LANGUAGES: Set<String> =
    setOf("en", "ar", "de", "es", "fr", "hi", "it", "ja", "ko", "nl", "pl", "pt", "ru", "tr", "zh")
