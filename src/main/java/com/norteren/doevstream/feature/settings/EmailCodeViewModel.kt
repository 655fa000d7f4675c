/*
 * Drives two e-mail code flows with separate states and separate resend countdowns: confirming a
 * sign-up, and resetting a password. Each form's setters filter input and clear the error; each
 * submit rejects a second call while busy, checks the input locally, and only then calls
 * AuthRepository, mapping any failure through codeError to a CodeError the form shows with text().
 * A countdown job blocks resending until it reaches zero and is restarted after each successful
 * send. Sign-up expects startSignup first; reset expects startReset, then sendResetCode, then
 * submitReset.
 */
package com.norteren.doevstream.feature.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.ui.R
import io.github.jan.supabase.exceptions.HttpRequestException
import io.github.jan.supabase.exceptions.RestException
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Why a code step failed, as the forms show it. */
enum class CodeError {
    Email, Format, Invalid, Network, PasswordMismatch, PasswordSame, PasswordShort, RateLimited, Unknown,
}

/**
 * Composable because stringResource reads resources from the composition.
 */
@Composable
fun CodeError.text(): String = stringResource(
    when (this) {
        CodeError.Email -> R.string.code_err_email
        CodeError.Format -> R.string.code_err_format
        CodeError.Invalid -> R.string.code_err_invalid
        CodeError.Network -> R.string.code_err_network
        CodeError.PasswordMismatch -> R.string.code_err_password_mismatch
        CodeError.PasswordSame -> R.string.code_err_password_same
        CodeError.PasswordShort -> R.string.code_err_password_short
        CodeError.RateLimited -> R.string.code_err_rate_limited
        CodeError.Unknown -> R.string.code_err_unknown
    },
)

/** The sign-up confirmation form: the code typed so far and the resend countdown. */
data class SignupCodeState(
    val code: String = "",
    val busy: Boolean = false,
    val error: CodeError? = null,
    val resendIn: Int = 0,
    val resent: Boolean = false,
    /** The code was accepted: the account is confirmed and signed in. */
    val confirmed: Boolean = false,
)

/**
 * The e-mailed six-digit codes: confirming a sign-up, and resetting a forgotten password (ask for
 * the e-mail, send the code, then code plus new password). A code may be sent again once the
 * countdown of [RESEND_SECONDS] is over.
 */
class EmailCodeViewModel(
    private val auth: AuthRepository,
) : ViewModel() {

    private val _signup = MutableStateFlow(SignupCodeState())
    val signup: StateFlow<SignupCodeState> = _signup.asStateFlow()

    private val _reset = MutableStateFlow(PasswordResetState())
    val reset: StateFlow<PasswordResetState> = _reset.asStateFlow()

    // Kept so a new countdown cancels the previous one; two running jobs would both write
    // resendIn.
    private var signupCountdown: Job? = null
    private var resetCountdown: Job? = null

    /** A fresh sign-up form; the code was just mailed, so a resend waits for the countdown. */
    fun startSignup() {
        // Replaces the whole form, so confirmed, error and code from an earlier attempt are
        // cleared.
        _signup.value = SignupCodeState()
        // resendIn becomes 60 at once, so resending waits a full minute after the first mail.
        signupCountdown = countdown(signupCountdown) { s -> _signup.update { it.copy(resendIn = s) } }
    }

    // Drops non-digits and keeps at most six: "12a 34567" becomes "123456".
    fun onSignupCode(code: String) = _signup.update { it.copy(code = code.filter(Char::isDigit).take(CODE_LENGTH), error = null) }

    fun submitSignupCode(email: String) {
        val state = _signup.value
        // A submit while a request is in flight is ignored, so one code is not sent twice.
        if (state.busy) return
        // Only the length is checked here; a short code never reaches the server.
        if (state.code.length != CODE_LENGTH) {
            _signup.update { it.copy(error = CodeError.Format, resent = false) }
            return
        }
        _signup.update { it.copy(busy = true, error = null, resent = false) }
        viewModelScope.launch {
            auth.confirmSignupWithCode(email, state.code)
                .onSuccess { _signup.update { it.copy(busy = false, confirmed = true) } }
                .onFailure { e -> _signup.update { it.copy(busy = false, error = codeError(e)) } }
        }
    }

    fun resendSignupCode(email: String) {
        // Blocked while the countdown runs or another request is in flight.
        if (_signup.value.resendIn > 0 || _signup.value.busy) return
        _signup.update { it.copy(busy = true, error = null, resent = false) }
        viewModelScope.launch {
            auth.resendConfirmationEmail(email)
                .onSuccess {
                    _signup.update { it.copy(busy = false, resent = true) }
                    // The countdown restarts only on success; after a failure resendIn stays 0, so
                    // a retry is allowed at once.
                    signupCountdown = countdown(signupCountdown) { s -> _signup.update { it.copy(resendIn = s) } }
                }
                .onFailure { e -> _signup.update { it.copy(busy = false, error = codeError(e)) } }
        }
    }

    /** Opens the reset form with the e-mail typed on the sign-in form. */
    fun startReset(email: String) {
        // Stops an earlier countdown so it cannot write resendIn into the fresh form.
        resetCountdown?.cancel()
        _reset.value = PasswordResetState(email = email.trim())
    }

    // Trimmed on every change, so the stored e-mail never has leading or trailing spaces;
    // passwords are kept exactly as typed.
    fun onResetEmail(email: String) = _reset.update { it.copy(email = email.trim(), error = null) }
    fun onResetCode(code: String) = _reset.update { it.copy(code = code.filter(Char::isDigit).take(CODE_LENGTH), error = null) }
    fun onNewPassword(password: String) = _reset.update { it.copy(newPassword = password, error = null) }
    fun onConfirmPassword(password: String) = _reset.update { it.copy(confirmPassword = password, error = null) }

    /** Mails a reset code (again, from the second step). */
    fun sendResetCode() {
        val state = _reset.value
        // The same gate serves the first send and every resend.
        if (state.busy || state.resendIn > 0) return
        if (!EMAIL.matches(state.email)) {
            _reset.update { it.copy(error = CodeError.Email) }
            return
        }
        _reset.update { it.copy(busy = true, error = null, resent = false) }
        viewModelScope.launch {
            auth.sendPasswordResetCode(state.email)
                .onSuccess {
                    // resent reads codeSent before it is set: the first send leaves resent false
                    // and sets codeSent, and each later send sets resent true.
                    _reset.update { it.copy(busy = false, resent = it.codeSent, codeSent = true) }
                    resetCountdown = countdown(resetCountdown) { s -> _reset.update { it.copy(resendIn = s) } }
                }
                .onFailure { e -> _reset.update { it.copy(busy = false, error = codeError(e)) } }
        }
    }

    /** Checks the code and sets the new password; on success the user is signed in. */
    fun submitReset() {
        val state = _reset.value
        if (state.busy) return
        // Checks run in order and only the first failure is shown: code "12345" with password
        // "abc" reports Format.
        val error = when {
            state.code.length != CODE_LENGTH -> CodeError.Format
            // A password that passes this length check can still be refused by the server as
            // weak_password, which also maps to PasswordShort.
            state.newPassword.length < MIN_PASSWORD -> CodeError.PasswordShort
            state.newPassword != state.confirmPassword -> CodeError.PasswordMismatch
            else -> null
        }
        if (error != null) {
            _reset.update { it.copy(error = error, resent = false) }
            return
        }
        _reset.update { it.copy(busy = true, error = null, resent = false) }
        viewModelScope.launch {
            auth.resetPasswordWithCode(state.email, state.code, state.newPassword)
                .onSuccess { _reset.update { it.copy(busy = false) } }
                .onFailure { e -> _reset.update { it.copy(busy = false, error = codeError(e)) } }
        }
    }

    // Cancels the previous job, then ticks 60, 59, … 1 one second apart, and finally 0. It runs in
    // viewModelScope, so it stops when the view model is cleared.
    private fun countdown(previous: Job?, tick: (Int) -> Unit): Job {
        previous?.cancel()
        return viewModelScope.launch {
            for (s in RESEND_SECONDS downTo 1) {
                tick(s)
                delay(1_000)
            }
            // The final 0 is what unblocks the resend gates.
            tick(0)
        }
    }

    // Order matters: network errors come first; within RestException, status 429 wins over any
    // error name, and the named errors win over status 403, so a 403 carrying "same_password" maps
    // to PasswordSame.
    private fun codeError(e: Throwable): CodeError = when {
        e is HttpRequestException || e is IOException -> CodeError.Network
        e is RestException -> when {
            e.statusCode == 429 -> CodeError.RateLimited
            e.error == "same_password" -> CodeError.PasswordSame
            e.error == "weak_password" -> CodeError.PasswordShort
            e.error == "validation_failed" || e.error == "email_address_invalid" -> CodeError.Email
            e.statusCode == 403 || e.error == "otp_expired" -> CodeError.Invalid
            else -> CodeError.Unknown
        }
        else -> CodeError.Unknown
    }

    private companion object {
        const val CODE_LENGTH = 6
        const val MIN_PASSWORD = 6
        const val RESEND_SECONDS = 60
        /**
         * One "@" with no whitespace, and at least one dot after the "@" with text on both sides
         * of it.
         */
        val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
    }
}
