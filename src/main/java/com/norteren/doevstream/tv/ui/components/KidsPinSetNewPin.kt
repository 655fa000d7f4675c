/*
 * Saves digits through onSetNewPin and calls onDismiss on success; a failed Result skips onDismiss
 * and writes strPinSaveFailed into errorText.
 */
package com.norteren.doevstream.tv.ui.components

import androidx.compose.runtime.MutableState

private suspend fun kidsPinSetNewPin(
    onSetNewPin: suspend (String) -> Result<Unit>,
    digits: String,
    onDismiss: () -> Unit,
    strPinSaveFailed: String,
    errorText: MutableState<String>
) {
    onSetNewPin(digits).fold(
        onSuccess = { onDismiss() },
        onFailure = { errorText.value = strPinSaveFailed }
    )
}
