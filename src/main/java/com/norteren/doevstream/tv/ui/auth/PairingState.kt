package com.norteren.doevstream.tv.ui.auth

import com.norteren.doevstream.core.supabase.DevicePairingRepository

/**
 * What the pairing card shows: the pairing [token] (for the QR link) and the [userCode] typed on
 * the phone, the [session] the phone approved (once), an [importError] when pairing or the import
 * of that session failed, and [expired] once the 10-minute window ran out.
 */
data class PairingState(
    val token: String? = null,
    val userCode: String? = null,
    val session: DevicePairingRepository.PairedSession? = null,
    val importError: String? = null,
    val expired: Boolean = false,
)
