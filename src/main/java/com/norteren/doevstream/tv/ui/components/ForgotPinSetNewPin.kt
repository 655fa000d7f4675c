/*
 * Submits digits through onSetNewPin and calls onSuccess when it succeeds; a failed Result writes
 * strPinSaveFailed into errorText instead.
 */
package com.norteren.doevstream.tv.ui.components

import androidx.compose.runtime.MutableState

private suspend fun forgotPinSetNewPin(
    onSetNewPin: suspend (String) -> Result<Unit>,
    digits: String,
    onSuccess: () -> Unit,
    strPinSaveFailed: String,
    errorText: MutableState<String>
) {
    onSetNewPin(digits).fold(
        onSuccess = { onSuccess() },
        onFailure = { errorText.value = strPinSaveFailed }
    )
}
