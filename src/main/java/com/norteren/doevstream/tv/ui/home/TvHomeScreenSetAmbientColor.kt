/*
 * Turns an ARGB int into a Compose Color and stores it at half opacity, so an opaque swatch ends
 * up with alpha 0.5.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

suspend fun TvHomeScreenSetAmbientColor(dominant: Int, ambientColor: MutableState<Color?>) {
    ambientColor.value = Color(dominant).copy(alpha = 0.5f)
        }
