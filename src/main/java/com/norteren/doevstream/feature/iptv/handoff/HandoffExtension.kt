package com.norteren.doevstream.feature.iptv.handoff

/**
 * A feature that hands its own items between devices through the IPTV handoff (the VPN hands
 * over configs), matched by [kind].
 */
interface HandoffExtension {
    val kind: String

    /** Takes an item received under [name]; returns the name it was saved under, or null when refused. */
    suspend fun incoming(name: String, payload: String): String?

    /** The item [id] as (name, payload) to send, or null when there is none. */
    suspend fun outgoing(id: String): Pair<String, String>?
}
