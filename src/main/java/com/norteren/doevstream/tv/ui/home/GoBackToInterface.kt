/*
 * After 150 ms, requests focus on the interface's first requester; exceptions are ignored.
 */
package com.norteren.doevstream.tv.ui.home

private suspend fun goBackToInterface(interfaceFirstFR: androidx.compose.ui.focus.FocusRequester) {
    kotlinx.coroutines.delay(150)
    try { interfaceFirstFR.requestFocus() } catch (e: Exception) { }
}
