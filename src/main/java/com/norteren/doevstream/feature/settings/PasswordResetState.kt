/*
 * Immutable state of a password reset form; every field has a default, so PasswordResetState()
 * gives the initial empty form.
 */
package com.norteren.doevstream.feature.settings

data class PasswordResetState(
	val codeSent: Boolean = false,
	val email: String = "",
	val code: String = "",
	val newPassword: String = "",
	val confirmPassword: String = "",
	val busy: Boolean = false,
	val error: CodeError? = null,
	val resendIn: Int = 0,
	val resent: Boolean = false,
)
