package com.norteren.doevstream.feature.home

/** Pairs the enabled flag with the active profile id for the progress pull. */
internal class PullPairing {
    /**
     * Both values pass through unchanged; a null pid is kept.
     */
    operator fun invoke(enabled: Boolean, pid: String?): Pair<Boolean, String?> = enabled to pid
}
