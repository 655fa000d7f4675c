/*
 * Send-side states as a sealed hierarchy: Loading, Pick and Confirm carry the playlist id and
 * name, while Sending and Sent keep only the TV name.
 */
package com.norteren.doevstream.feature.iptv.handoff

sealed interface SendState {
    data object Idle : SendState
    data class Loading(val playlistId: String, val playlistName: String) : SendState
    /**
     * Pick holds a list of WaitingTv, each pairing a HandoffSessionRow with its code, whereas
     * Confirm holds a single one.
     */
    data class Pick(val playlistId: String, val playlistName: String, val tvs: List<WaitingTv>) : SendState
    data class Confirm(val playlistId: String, val playlistName: String, val tv: WaitingTv) : SendState
    data class Sending(val tvName: String) : SendState
    data class Sent(val tvName: String) : SendState
    data class Failed(val reason: String) : SendState
}
