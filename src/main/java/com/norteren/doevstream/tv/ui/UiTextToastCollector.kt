/*
 * Collector that shows each emitted UiText as a short toast. The text is resolved against the held
 * context when each value is emitted.
 */
package com.norteren.doevstream.tv.ui

import android.content.Context
import android.widget.Toast
import com.norteren.doevstream.core.ui.util.UiText
import kotlinx.coroutines.flow.FlowCollector

internal class UiTextToastCollector(
    private val context: Context,
) : FlowCollector<UiText> {

    override suspend fun emit(value: UiText) {
        Toast.makeText(
            context,
            value.resolve(context),
            Toast.LENGTH_SHORT
        ).show()
    }
}
