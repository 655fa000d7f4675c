package com.norteren.doevstream.feature.vpn

import com.wireguard.config.BadConfigException
import com.wireguard.config.Config
import com.wireguard.config.InetNetwork
import com.wireguard.config.Interface
import com.wireguard.config.Peer
import java.io.BufferedReader
import java.io.StringReader
import java.net.Inet4Address
import java.net.Inet6Address
import java.util.regex.Pattern

/**
 * Validates a `wg-quick` config string and shapes it for a tunnel.
 */
object VpnConfigParser {

    const val MAX_CHARS = 8000
    const val KEEPALIVE_S = 25

    /** Returns the validation error for [text], or null if it parses. */
    fun check(text: String): VpnConfigError? = try {
        parse(text)
        null
    } catch (e: VpnConfigException) {
        e.error
    }

    /**
     * Throws [VpnConfigException] on anything that isn't a usable full-routed
     * WireGuard config.
     */
    fun parse(text: String): Config {
        // Removes every BOM, not just a leading one, before trimming, so whitespace-only input
        // counts as EMPTY and the size limit applies to the trimmed text.
        val s = text.replace("\uFEFF", "").trim()
        if (s.isEmpty()) throw VpnConfigException(VpnConfigError.EMPTY)
        if (s.length > MAX_CHARS) throw VpnConfigException(VpnConfigError.TOO_LARGE)
        // The header match ignores case and is checked per line, so text without an [Interface]
        // line reports NOT_WIREGUARD before the library parse runs.
        if (!Pattern.compile("(?im)^\\s*\\[interface]\\s*$").matcher(s).find()) {
            throw VpnConfigException(VpnConfigError.NOT_WIREGUARD)
        }

        val config: Config = try {
            Config.parse(BufferedReader(StringReader(s)))
        } catch (e: BadConfigException) {
            throw VpnConfigException(map(e))
        } catch (e: Exception) {
            // Any non-config failure from the library is reported as INVALID rather than escaping.
            throw VpnConfigException(VpnConfigError.INVALID)
        }

        val iface = config.`interface`
        if (iface.addresses.isEmpty()) throw VpnConfigException(VpnConfigError.BAD_ADDRESS)
        if (iface.dnsServers.isEmpty()) throw VpnConfigException(VpnConfigError.NO_DNS)
        if (config.peers.isEmpty()) throw VpnConfigException(VpnConfigError.NO_PEER)
        // forTunnel and info call endpoint.get() on peers, which relies on this check.
        if (config.peers.any { !it.endpoint.isPresent }) {
            throw VpnConfigException(VpnConfigError.NO_ENDPOINT)
        }
        // At least one peer must route all of IPv4 (0.0.0.0/0).
        val hasV4Default = config.peers.any { p ->
            p.allowedIps.any { it.address is Inet4Address && it.mask == 0 }
        }
        if (!hasV4Default) throw VpnConfigException(VpnConfigError.PARTIAL_ROUTE)
        return config
    }

    /** Display-safe summary (no key material). */
    fun info(config: Config): VpnConfigInfo {
        // Assumes a config that passed parse, so peers is non-empty and every endpoint is present;
        // get() would throw otherwise.
        val peer = config.peers.first()
        val ep = peer.endpoint.get()
        return VpnConfigInfo(
            server = ep.host,
            port = ep.port,
            dns = config.`interface`.dnsServers.map { it.hostAddress ?: "" },
            addresses = config.`interface`.addresses.map { it.toString() },
        )
    }

    /**
     * Shapes a validated config for the tunnel. [VpnMode.APP_ONLY] confines routes to
     * our own package (`includeApplication`); a keepalive of [KEEPALIVE_S] is set when
     * the peer has none. IPv6 (`::/0`) is added when a peer routes all IPv4 but not
     * all IPv6.
     */
    fun forTunnel(raw: Config, mode: VpnMode, ownPackage: String): Config {
        val src = raw.`interface`
        val ib = Interface.Builder()
            .setKeyPair(src.keyPair)
            .addAddresses(src.addresses)
            .addDnsServers(src.dnsServers)
            .addDnsSearchDomains(src.dnsSearchDomains)
            .apply { src.mtu.ifPresent { setMtu(it) } }
            .apply { src.listenPort.ifPresent { setListenPort(it) } }
        if (mode == VpnMode.APP_ONLY) ib.includeApplication(ownPackage)
        val iface = ib.build()

        val peers = raw.peers.map { p ->
            val pb = Peer.Builder()
                .setPublicKey(p.publicKey)
                .setEndpoint(p.endpoint.get())
                .addAllowedIps(p.allowedIps)
                .apply { p.preSharedKey.ifPresent { setPreSharedKey(it) } }
            val hasV6 = p.allowedIps.any { it.address is Inet6Address && it.mask == 0 }
            val hasV4 = p.allowedIps.any { it.address is Inet4Address && it.mask == 0 }
            if (hasV4 && !hasV6) pb.addAllowedIp(InetNetwork.parse("::/0"))
            // An absent or zero keepalive becomes 25 seconds; a peer's own value such as 10 is
            // kept.
            val ka = p.persistentKeepalive.orElse(0).takeIf { it > 0 } ?: KEEPALIVE_S
            pb.setPersistentKeepalive(ka).build()
        }
        return Config.Builder().setInterface(iface).addPeers(peers).build()
    }

    // Maps a library parse failure to a VpnConfigError; key problems take precedence.
    private fun map(e: BadConfigException): VpnConfigError = when {
        // An INVALID_KEY reason maps to BAD_KEY whatever its location.
        e.reason == BadConfigException.Reason.INVALID_KEY ||
            e.location == BadConfigException.Location.PRIVATE_KEY ||
            e.location == BadConfigException.Location.PUBLIC_KEY ||
            e.location == BadConfigException.Location.PRE_SHARED_KEY -> VpnConfigError.BAD_KEY
        e.location == BadConfigException.Location.ADDRESS -> VpnConfigError.BAD_ADDRESS
        e.location == BadConfigException.Location.DNS -> VpnConfigError.BAD_DNS
        e.location == BadConfigException.Location.ENDPOINT -> VpnConfigError.BAD_ENDPOINT
        // A missing [Interface] section maps to the same error as the header check above.
        e.reason == BadConfigException.Reason.MISSING_SECTION &&
            e.section == BadConfigException.Section.INTERFACE -> VpnConfigError.NOT_WIREGUARD
        else -> VpnConfigError.INVALID
    }
}
