/*
 * Maps VPN config errors, connect refusal codes, connection status and IP-check results to
 * localised strings for Compose. Every function except duration is a composable that reads string
 * resources; duration formats the elapsed minutes for the connected status line.
 */
package com.norteren.doevstream.feature.vpn.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.norteren.doevstream.feature.vpn.IpCheck
import com.norteren.doevstream.feature.vpn.R
import com.norteren.doevstream.feature.vpn.VpnConfigError
import com.norteren.doevstream.feature.vpn.VpnStatus

/**
 * This is exhaustive over VpnConfigError with no else branch, so a new enum value will not compile
 * until it gets a string here.
 */
@Composable
internal fun configErrorText(e: VpnConfigError): String = when (e) {
    VpnConfigError.EMPTY -> stringResource(R.string.vpn_err_empty)
    VpnConfigError.TOO_LARGE -> stringResource(R.string.vpn_err_too_large)
    VpnConfigError.NOT_WIREGUARD -> stringResource(R.string.vpn_err_not_wireguard)
    VpnConfigError.BAD_KEY -> stringResource(R.string.vpn_err_bad_key)
    VpnConfigError.BAD_ADDRESS -> stringResource(R.string.vpn_err_bad_address)
    VpnConfigError.BAD_DNS -> stringResource(R.string.vpn_err_bad_dns)
    VpnConfigError.NO_PEER -> stringResource(R.string.vpn_err_no_peer)
    VpnConfigError.BAD_ENDPOINT -> stringResource(R.string.vpn_err_bad_endpoint)
    VpnConfigError.NO_ENDPOINT -> stringResource(R.string.vpn_err_no_endpoint)
    VpnConfigError.NO_DNS -> stringResource(R.string.vpn_err_no_dns)
    VpnConfigError.PARTIAL_ROUTE -> stringResource(R.string.vpn_err_partial)
    VpnConfigError.INVALID -> stringResource(R.string.vpn_err_invalid)
}

/** A stable connect-refusal reason code -> localised text.
 *  Unknown codes fall back to the generic backend message so a new reason never shows raw text. */
@Composable
internal fun connectErrorText(reason: String): String = when (reason) {
    "other_vpn" -> stringResource(R.string.vpn_other_vpn)
    "permission" -> stringResource(R.string.vpn_err_permission)
    "config" -> stringResource(R.string.vpn_err_invalid)
    else -> stringResource(R.string.vpn_err_backend)
}

/** Duration text: `<1 min` / `47 min` / `3 h 12 min`. */
private fun duration(ms: Long): String {
    // Integer division drops the remainder: 59,999 ms gives 0 and so "<1 min", while 7,500,000 ms
    // gives 125 and so "2 h 5 min".
    val m = ms / 60_000
    return when {
        m < 1 -> "<1 min"
        m < 60 -> "$m min"
        else -> "${m / 60} h ${m % 60} min"
    }
}

/** The live status line; when connected it shows the server and the time since connecting. */
@Composable
internal fun statusText(s: VpnStatus, now: Long): String = when (s) {
    VpnStatus.Off -> stringResource(R.string.vpn_status_off)
    VpnStatus.Connecting -> stringResource(R.string.vpn_status_connecting)
    is VpnStatus.Connected -> {
        // A sinceMs of zero or less is treated as unknown, so the elapsed time becomes 0 and shows
        // as "<1 min".
        val elapsed = if (s.sinceMs > 0) now - s.sinceMs else 0L
        // The string takes the server and the formatted duration as its two arguments, in that
        // order.
        stringResource(R.string.vpn_status_connected, s.server, duration(elapsed))
    }
    VpnStatus.Disconnected -> stringResource(R.string.vpn_status_disconnected)
    // OtherVpn reuses the same text as the "other_vpn" connect refusal.
    VpnStatus.OtherVpn -> stringResource(R.string.vpn_other_vpn)
}

/** The IP check line and whether it found an address; null before any check. */
@Composable
internal fun ipText(c: IpCheck?): Pair<String, Boolean>? = when (c) {
    null -> null
    IpCheck.Running -> stringResource(R.string.vpn_checking) to false
    is IpCheck.Done -> (
        if (c.location.isNullOrBlank()) stringResource(R.string.vpn_check_result, c.ip)
        else stringResource(R.string.vpn_check_result_loc, c.ip, c.location)
    ) to true
    // Blocked and Failed both report false, like Running, so only Done marks success.
    IpCheck.Blocked -> stringResource(R.string.vpn_check_blocked) to false
    IpCheck.Failed -> stringResource(R.string.vpn_check_failed) to false
}
