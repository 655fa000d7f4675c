package com.norteren.doevstream.feature.vpn.ui

/** No-op key handler; registering it clears the panel's key handler. */
internal object VpnTvPanelUnregisterKeys : (String) -> Unit {
    /**
     * Ignores every key. One shared instance serves every dispose.
     */
    override fun invoke(key: String) {}
}
