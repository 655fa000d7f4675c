package com.norteren.doevstream.feature.iptv.ui

/** No-op `(String) -> Unit` key handler, registered when the panel is disposed. */
internal object IptvTvPanelStringLambda : (String) -> Unit {
    /**
     * Ignores every key, so a disposed panel no longer reacts.
     */
    override fun invoke(key: String) {}
}
