package com.norteren.doevstream.tv.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.supabase.AccountRepository
import com.norteren.doevstream.core.supabase.AuthRepository
import io.github.jan.supabase.auth.status.SessionStatus
import java.security.MessageDigest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The account's kids PIN. The PIN itself never leaves the device: the account row keeps a SHA-256
 * of the account id and the digits, so equal PINs of different accounts differ.
 */
class KidsLockViewModel(
    private val accountRepo: AccountRepository,
    private val authRepo: AuthRepository,
) : ViewModel() {

    private val _pinState = MutableStateFlow<KidsPinState>(KidsPinState.Loading)
    val pinState: StateFlow<KidsPinState> = _pinState.asStateFlow()

    init {
        viewModelScope.launch {
            authRepo.sessionFlow.first { it is SessionStatus.Authenticated }
            val read = accountRepo.fetchKidsPinHash()
            // After a failed read the repository's null is not a known "no PIN": only a later
            // change (a PIN set here) makes the state known.
            accountRepo.observeKidsPinHash()
                .drop(if (read.isSuccess) 0 else 1)
                .collect { _pinState.value = KidsPinState.Known(it) }
        }
    }

    /** Stores the hash of [digits] as the account's kids PIN. */
    suspend fun setPin(digits: String): Result<Unit> {
        val uid = authRepo.getCurrentUserId() ?: return Result.failure(IllegalStateException("Not authenticated"))
        return accountRepo.setKidsPinHash(hashPin(uid, digits))
    }

    /** The form [digits] are kept in for the signed-in account, to check an entry against the known hash. */
    fun hashOf(digits: String): String = hashPin(authRepo.getCurrentUserId().orEmpty(), digits)

    /** Whether [password] is the signed-in account's password (for resetting a forgotten PIN). */
    suspend fun verifyPassword(password: String): Boolean {
        val email = authRepo.currentUser?.email ?: return false
        return authRepo.signIn(email, password).isSuccess
    }

    private fun hashPin(userId: String, digits: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest("$userId:$digits".toByteArray())
            .joinToString("") { "%02x".format(it) }
}
