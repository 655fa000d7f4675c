/*
 * Removes the PIN through onRemovePin and calls onDismiss on success; a failed Result sets
 * errorText to strPinRemoveFailed instead of dismissing.
 */
package com.norteren.doevstream.tv.ui.components

import androidx.compose.runtime.MutableState

private suspend fun kidsPinRemovePin(
    onRemovePin: suspend () -> Result<Unit>,
    onDismiss: () -> Unit,
    strPinRemoveFailed: String,
    errorText: MutableState<String>
) {
    onRemovePin().fold(
        onSuccess = { onDismiss() },
        onFailure = { errorText.value = strPinRemoveFailed }
    )
}
