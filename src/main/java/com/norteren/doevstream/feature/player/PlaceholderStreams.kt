package com.norteren.doevstream.feature.player

/**
 * Treats a stream shorter than a minute, or shorter than 1/4 of the title's
 * [expectedRuntimeMs] when that is known, as a placeholder rather than the real file.
 */
fun isPlaceholderLength(durationMs: Long, expectedRuntimeMs: Long?): Boolean {
    // Zero or negative means the length is not known yet, so it is never flagged as a placeholder.
    if (durationMs <= 0L) return false
    // This one-minute floor applies even when expectedRuntimeMs is null.
    if (durationMs < 60_000L) return true
    // An expected runtime of 7,200,000 ms (120 min) flags anything under 1,800,000 ms. Integer
    // division rounds the limit down.
    return expectedRuntimeMs != null && expectedRuntimeMs > 0L && durationMs < expectedRuntimeMs / 4
}


/** True when an async failure report belongs to a stream we already rotated off. */
fun isStaleStreamReport(failedUrl: String?, currentUrl: String?): Boolean =
    failedUrl != null && currentUrl != null && failedUrl != currentUrl


/**
 * Decides whether a just-started stream is a real file, a short placeholder,
 * or still unknown.
 *
 * Live and dynamic streams are always accepted. While [durationMs] is not known
 * yet, we **wait**; once [lengthWaitOver], we **accept** the stream whatever the
 * missing length. A known duration is checked with [isPlaceholderLength].
 */
fun judgeStartedStream(
    durationMs: Long,
    isDynamic: Boolean,
    isLive: Boolean,
    expectedRuntimeMs: Long?,
    lengthWaitOver: Boolean,
): StreamVerdict = when {
    // This is checked before duration, so a live stream with a short or unknown length always
    // passes.
    isLive || isDynamic -> StreamVerdict.WORKS
    durationMs <= 0L -> if (lengthWaitOver) StreamVerdict.WORKS else StreamVerdict.WAIT
    isPlaceholderLength(durationMs, expectedRuntimeMs) -> StreamVerdict.PLACEHOLDER
    else -> StreamVerdict.WORKS
}


/** Parses "2h 10m" / "117 min" / "45" into milliseconds. Null if blank or no positive runtime is found. */
fun parseRuntimeMs(runtime: String?): Long? {
    if (runtime.isNullOrBlank()) return null
    var min = 0L
    // Each regex uses only its first match. "2h 10m" gives 120 + 10 = 130 min, which is 7,800,000
    // ms.
    Regex("""(\d+)\s*h""").find(runtime)?.groupValues?.get(1)?.toLongOrNull()?.let { min += it * 60 }
    // "117 min" matches here too, because only the leading "m" is needed.
    val minutes = Regex("""(\d+)\s*m""").find(runtime)?.groupValues?.get(1)?.toLongOrNull()
    if (minutes != null) {
        min += minutes
    } else {
        // A bare number counts as minutes only when the whole string is digits and spaces.
        Regex("""^\s*(\d+)\s*$""").find(runtime)?.groupValues?.get(1)?.toLongOrNull()?.let { min += it }
    }
    // A total of zero, as in "0 min" or text without digits, gives null rather than 0.
    return if (min > 0L) min * 60_000L else null
}
