package com.norteren.doevstream.tv

import com.norteren.doevstream.tv.navigation.TvScreen

/*
 * Pure helpers for Send to TV gating and retry, kept as top-level functions
 * so they can be exercised without instantiating Android components.
 */

/**
 * Routes that are active in-app, i.e. a profile has been chosen. The
 * first-launch [TvScreen.Loading] screen, Welcome/AuthLanding/Login/Signup
 * and the profile selector/create/edit screens are excluded.
 *
 * `null` (navigation not initialized) is also considered out-of-app.
 */
internal fun isInAppRoute(route: String?): Boolean = when (route) {
    null -> false
    TvScreen.Loading.route -> false
    TvScreen.Welcome.route -> false
    TvScreen.AuthLanding.route -> false
    TvScreen.Login.route -> false
    TvScreen.Signup.route -> false
    TvScreen.ProfileSelector.route -> false
    TvScreen.ProfileCreate.route -> false
    TvScreen.ProfileEdit.route -> false
    else -> true
}

/**
 * True when the error message carries one of the missing-table codes
 * ("PGRST205" or "42P01").
 */
internal fun isMissingTable(e: Throwable): Boolean {
    // A null message is treated as empty, so it never matches.
    val msg = e.message.orEmpty()
    return msg.contains("PGRST205") || msg.contains("42P01")
}

/**
 * Compute exponential-backoff delay (in ms) for the next polling attempt,
 * given the cumulative number of failures. Clamps values to 15s..10min.
 */
internal fun sendToTvBackoffMs(failures: Int): Long {
    val base = 15_000L
    // Clamping the shift to 0..6 keeps zero or negative counts at 15s and stops large counts
    // overflowing the shift. For example, 1 failure gives 15s, 2 gives 30s, 6 gives 8 min, and 7
    // or more would give 16 min before the 10 min cap.
    val exp = (failures - 1).coerceIn(0, 6)
    return minOf(base shl exp, 10 * 60_000L)
}
