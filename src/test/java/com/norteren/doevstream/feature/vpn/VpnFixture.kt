package com.norteren.doevstream.feature.vpn

import com.norteren.doevstream.core.network.NetworkGate

/** A routed WireGuard config and a clean slate for the process-wide VPN singletons. */
internal object VpnFixture {
    private const val KEY = "yAnz5TF+lXXJte14tji3zlMNq+hd2rYUIgJBgB3fBmk="

    // The DNS is loopback, so the controller's DNS probe through the tunnel stays on this machine.
    fun config(endpoint: String = "vpn.example.test") = """
        [Interface]
        PrivateKey = $KEY
        Address = 10.2.0.2/32
        DNS = 127.0.0.1

        [Peer]
        PublicKey = $KEY
        AllowedIPs = 0.0.0.0/0, ::/0
        Endpoint = $endpoint:51820
    """.trimIndent()

    /** Each test gets a fresh store and controller bound to its own application. */
    fun reset() {
        for (c in listOf(VpnController::class.java, VpnStore::class.java)) {
            c.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        NetworkGate.open()
    }

    fun waitFor(what: String, timeoutMs: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }
}
