package com.norteren.doevstream.tv.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.DevicePairingRepository
import io.github.jan.supabase.auth.exception.AuthErrorCode
import io.github.jan.supabase.auth.exception.AuthRestException
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Passwords shorter than this are refused before asking the server. */
private const val MIN_PASSWORD_LENGTH = 6

/**
 * E-mail sign-in and sign-up on the TV, the session a paired phone hands over, sign-out and
 * account deletion. [sessionStatus] is the client's session, which decides the start route.
 */
class AuthViewModel(
    private val authRepository: AuthRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    val sessionStatus: StateFlow<SessionStatus> = authRepository.sessionFlow

    private val _deleteState = MutableStateFlow<AccountDeleteState>(AccountDeleteState.Idle)
    val deleteState: StateFlow<AccountDeleteState> = _deleteState.asStateFlow()

    val currentUserEmail: String?
        get() = authRepository.currentUser?.email

    // The mailed code signed the user in, so the code entry is done: signing out (or deleting
    // the account) shows the form. Cleared then, not at sign-in, when the code screen still holds the focus.
    init {
        viewModelScope.launch {
            sessionStatus.collect { if ((it as? SessionStatus.NotAuthenticated)?.isSignOut == true) clearPendingConfirmation() }
        }
    }

    // Typing clears the error shown for the previous attempt.
    fun onEmailChange(value: String) = _uiState.update { it.copy(email = value, error = null) }

    fun onPasswordChange(value: String) = _uiState.update { it.copy(password = value, error = null) }

    fun onConfirmPasswordChange(value: String) = _uiState.update { it.copy(confirmPassword = value, error = null) }

    fun login() {
        val s = _uiState.value
        if (s.isLoading) return
        val email = s.email.trim()
        if (email.isEmpty() || s.password.isEmpty()) {
            _uiState.update { it.copy(error = AuthError.Required) }
            return
        }
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            authRepository.signIn(email, s.password)
                .onSuccess { _uiState.update { it.copy(isLoading = false, password = "") } }
                .onFailure { e -> _uiState.update { it.copy(isLoading = false, error = e.toAuthError()) } }
        }
    }

    /**
     * Creates the account. With e-mail confirmation on, the server signs nobody in and mails a
     * code: the e-mail is then kept as [AuthUiState.pendingConfirmationEmail].
     */
    fun signup() {
        val s = _uiState.value
        if (s.isLoading) return
        val email = s.email.trim()
        when {
            email.isEmpty() || s.password.isEmpty() || s.confirmPassword.isEmpty() -> AuthError.Required
            s.password.length < MIN_PASSWORD_LENGTH -> AuthError.Short
            s.password != s.confirmPassword -> AuthError.Mismatch
            else -> null
        }?.let { err ->
            _uiState.update { it.copy(error = err) }
            return
        }
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            authRepository.signUp(email, s.password)
                .onSuccess { signedIn ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            password = "",
                            confirmPassword = "",
                            pendingConfirmationEmail = if (signedIn) null else email,
                        )
                    }
                }
                .onFailure { e -> _uiState.update { it.copy(isLoading = false, error = e.toAuthError()) } }
        }
    }

    fun clearError() = _uiState.update { it.copy(error = null) }

    fun clearPendingConfirmation() = _uiState.update { it.copy(pendingConfirmationEmail = null) }

    /** Signs in with the session a phone approved for this TV's pairing code. */
    suspend fun applySession(session: DevicePairingRepository.PairedSession): Result<Unit> =
        authRepository.importSession(session.accessToken, session.refreshToken, session.expiresAt)

    fun logout() {
        viewModelScope.launch { authRepository.signOut() }
    }

    fun deleteAccount() {
        if (_deleteState.value is AccountDeleteState.Deleting) return
        _deleteState.value = AccountDeleteState.Deleting
        viewModelScope.launch {
            authRepository.deleteAccount()
                .onSuccess { _deleteState.value = AccountDeleteState.Success }
                .onFailure { e -> _deleteState.value = AccountDeleteState.Error(e.message ?: "") }
        }
    }

    fun resetDeleteState() {
        _deleteState.value = AccountDeleteState.Idle
    }

    private fun Throwable.toAuthError(): AuthError = when ((this as? AuthRestException)?.errorCode) {
        AuthErrorCode.InvalidCredentials -> AuthError.Credentials
        AuthErrorCode.EmailNotConfirmed -> AuthError.ConfirmFirst
        AuthErrorCode.UserAlreadyExists -> AuthError.Exists
        AuthErrorCode.WeakPassword -> AuthError.Weak
        else -> AuthError.Generic
    }
}
