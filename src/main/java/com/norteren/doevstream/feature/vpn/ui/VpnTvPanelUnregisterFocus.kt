package com.norteren.doevstream.feature.vpn.ui

/** No-op focus handler; registering it clears the panel's focus handler. */
internal object VpnTvPanelUnregisterFocus : () -> Unit {
    /**
     * Does nothing. One shared instance stands in for any focus handler.
     */
    override fun invoke() {}
}
