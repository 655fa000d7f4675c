package com.norteren.doevstream.feature.home

/** Pairs the enabled flag with the active profile id. */
internal class ProgressPairing {
    /**
     * Both values pass through unchanged; a null pid is kept.
     */
    operator fun invoke(enabled: Boolean, pid: String?): Pair<Boolean, String?> = enabled to pid
}
