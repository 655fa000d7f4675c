/*
 * Checks the entered password with onVerifyPassword; on a match it clears the password and
 * advances step to NEW_PIN_ENTER, otherwise it sets errorText to strPinWrongPw.
 */
package com.norteren.doevstream.tv.ui.components

import androidx.compose.runtime.MutableState

private suspend fun forgotPinVerifyPassword(
    onVerifyPassword: suspend (String) -> Boolean,
    strPinWrongPw: String,
    password: MutableState<String>,
    checking: MutableState<Boolean>,
    step: MutableState<ForgotPinStep>,
    errorText: MutableState<String>
) {
    val ok = onVerifyPassword(password.value)
    // Checking is reset before branching, so it clears on both outcomes.
    checking.value = false
    if (ok) {
        password.value = ""
        step.value = ForgotPinStep.NEW_PIN_ENTER
    } else {
        errorText.value = strPinWrongPw
    }
}
