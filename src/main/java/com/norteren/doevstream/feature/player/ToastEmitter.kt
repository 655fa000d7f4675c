/*
 * Shows each emitted string as a short toast through the given context, one toast per emission.
 */
package com.norteren.doevstream.feature.player

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

internal class ToastEmitter(private val context: Context) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        Toast.makeText(context, value, Toast.LENGTH_SHORT).show()
    }
}
