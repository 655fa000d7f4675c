package com.norteren.doevstream.tv.ui.home

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Ждём, пока Compose дорисует селектор пикера, иначе requestFocus() не дотягивается.
 */
internal suspend fun focusPickerCylinderAfterDelay(pickerCylinderFR: FocusRequester) { delay(150); try { pickerCylinderFR.requestFocus() } catch (e: Exception) {} }
