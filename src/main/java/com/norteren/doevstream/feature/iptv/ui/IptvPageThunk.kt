package com.norteren.doevstream.feature.iptv.ui

/** No-op `() -> Unit` focus callback, registered when the panel is disposed. */
internal object IptvPageThunk : () -> Unit {
    /**
     * Does nothing, so focus calls after disposal are dropped.
     */
    override fun invoke() {}
}
