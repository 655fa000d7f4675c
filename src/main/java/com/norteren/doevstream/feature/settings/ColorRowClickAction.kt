/*
 * Click handler for one color choice: it reports its color value to onColorSelected first, then
 * closes the dialog by setting showDialog to false.
 */
package com.norteren.doevstream.feature.settings

import androidx.compose.runtime.MutableState

internal class ColorRowClickAction(
    private val onColorSelected: (Int) -> Unit,
    private val colorValue: Int,
    private val showDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onColorSelected(colorValue)
        showDialog.value = false
    }
}
