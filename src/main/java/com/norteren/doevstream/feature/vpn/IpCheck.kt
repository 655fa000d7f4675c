/*
 * Sealed result of an IP check; only Done carries data, and its location may be null.
 */
package com.norteren.doevstream.feature.vpn

/** IP-check verdict. */
sealed interface IpCheck {
    data object Running : IpCheck
    data class Done(val ip: String, val location: String?) : IpCheck
    data object Blocked : IpCheck
    data object Failed : IpCheck
}
