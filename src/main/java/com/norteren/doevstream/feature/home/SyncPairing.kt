package com.norteren.doevstream.feature.home

/** Pairs the Trakt-enabled flag with the active profile id for the Trakt sync. */
internal class SyncPairing {
    /**
     * Both values pass through unchanged; a null pid is kept.
     */
    operator fun invoke(enabled: Boolean, pid: String?): Pair<Boolean, String?> = enabled to pid
}
