package com.norteren.doevstream.tv.ui.auth

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.norteren.doevstream.core.ui.R

/** Why the last sign-in or sign-up did not go through; each has its own message. */
enum class AuthError { Required, Short, Mismatch, Credentials, ConfirmFirst, Exists, Weak, Generic }

/**
 * The e-mail form of the TV auth screen. [pendingConfirmationEmail] is set after a sign-up that
 * waits for its e-mailed code; the screen then shows the code entry instead of the form.
 */
data class AuthUiState(
    val email: String = "",
    val password: String = "",
    val confirmPassword: String = "",
    val isLoading: Boolean = false,
    val error: AuthError? = null,
    val pendingConfirmationEmail: String? = null,
)

/** The message for the state's error, or null when there is none. */
@Composable
internal fun errorText(state: AuthUiState): String? = when (state.error) {
    null -> null
    AuthError.Required -> stringResource(R.string.auth_err_required)
    AuthError.Short -> stringResource(R.string.auth_err_short)
    AuthError.Mismatch -> stringResource(R.string.auth_err_mismatch)
    AuthError.Credentials -> stringResource(R.string.auth_err_credentials)
    AuthError.ConfirmFirst -> stringResource(R.string.auth_err_confirm_first)
    AuthError.Exists -> stringResource(R.string.auth_err_exists)
    AuthError.Weak -> stringResource(R.string.auth_err_weak)
    AuthError.Generic -> stringResource(R.string.auth_err_generic)
}
