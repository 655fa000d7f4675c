/*
 * Checks VpnConfigParser on WireGuard text built by config. check returns null for a valid
 * full-route config and a VpnConfigError naming the problem otherwise. forTunnel shapes the parsed
 * config for the tunnel, with keepalive set on the peer.
 */
package com.norteren.doevstream.feature.vpn

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VpnConfigParserTest {

    private val key = "yAnz5TF+lXXJte14tji3zlMNq+hd2rYUIgJBgB3fBmk="

    /**
     * The same key fills both PrivateKey and PublicKey; a null dns leaves an empty line in place
     * of the DNS entry.
     */
    private fun config(allowed: String = "0.0.0.0/0, ::/0", dns: String? = "1.1.1.1", key: String = this.key) = """
        [Interface]
        PrivateKey = $key
        Address = 10.2.0.2/32
        ${dns?.let { "DNS = $it" } ?: ""}

        [Peer]
        PublicKey = $key
        AllowedIPs = $allowed
        Endpoint = vpn.example.test:51820
    """.trimIndent()

    @Test
    fun parsesAFullRoutedConfigAndShapesItForTheTunnel() {
        assertNull(VpnConfigParser.check(config()))
        // Shaped with the first VpnMode and the app's package name.
        val tunnel = VpnConfigParser.forTunnel(VpnConfigParser.parse(config()), VpnMode.values().first(), "com.norteren.doevstream.tv")
        assertEquals(1, tunnel.peers.size)
        assertEquals(VpnConfigParser.KEEPALIVE_S, tunnel.peers[0].persistentKeepalive.get())
    }

    @Test
    fun reportsTheMistakeOfABrokenConfig() {
        // Blank text, including a byte-order mark, counts as EMPTY.
        assertEquals(VpnConfigError.EMPTY, VpnConfigParser.check(" \uFEFF "))
        assertEquals(VpnConfigError.NOT_WIREGUARD, VpnConfigParser.check("[Peer]\nPublicKey = $key"))
        assertEquals(VpnConfigError.BAD_KEY, VpnConfigParser.check(config(key = "not-a-key")))
        assertEquals(VpnConfigError.NO_DNS, VpnConfigParser.check(config(dns = null)))
        assertEquals(VpnConfigError.PARTIAL_ROUTE, VpnConfigParser.check(config(allowed = "10.0.0.0/8")))
        // Worked: the 12-character header plus MAX_CHARS "#" characters is 12 characters over the
        // limit.
        assertEquals(VpnConfigError.TOO_LARGE, VpnConfigParser.check("[Interface]\n" + "#".repeat(VpnConfigParser.MAX_CHARS)))
    }
}
