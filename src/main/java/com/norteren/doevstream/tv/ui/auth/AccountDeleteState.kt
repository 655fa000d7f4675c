package com.norteren.doevstream.tv.ui.auth

/** Progress of the account deletion started from the account panel. */
sealed class AccountDeleteState {
    object Idle : AccountDeleteState()
    object Deleting : AccountDeleteState()
    object Success : AccountDeleteState()
    data class Error(val message: String) : AccountDeleteState()
}
