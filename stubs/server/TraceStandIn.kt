// Stand-in for Cloudflare's trace page (https://one.one.one.one/cdn-cgi/trace), which the VPN's IP
// check reads (VpnController.TRACE_URL, set by -Ddoevstream.vpn.trace_url in pom.xml): key=value
// lines telling the caller what the server saw of its request. The server listens on the loopback
// address only, so that is the caller's address.
package stubs

import java.net.InetAddress
import mockwebserver3.MockResponse

class TraceStandIn : Host {

    companion object {
        const val HOST = "one.one.one.one"
    }

    override fun answer(call: Call): MockResponse? {
        if (call.method != "GET" || call.segments != listOf("cdn-cgi", "trace")) return null
        val now = System.currentTimeMillis()
        val lines = listOf(
            "fl" to "standin", "h" to HOST, "ip" to InetAddress.getLoopbackAddress().hostAddress,
            "ts" to "%d.%03d".format(now / 1000, now % 1000), "visit_scheme" to "https",
            "uag" to (call.header("User-Agent") ?: ""), "colo" to "LOCAL", "http" to "http/1.1",
            "loc" to "XX", "tls" to (call.request.handshake?.tlsVersion?.javaName ?: "none"), "sni" to if (call.request.handshakeServerNames.isEmpty()) "off" else "plaintext", "warp" to "off",
        )
        return MockResponse.Builder().code(200).setHeader("Content-Type", "text/plain")
            .body(lines.joinToString("") { (k, v) -> "$k=$v\n" }).build()
    }
}
