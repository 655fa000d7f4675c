/*
 * Turns a horizontal drag on the fullscreen player into a channel change. Each gesture adds up its
 * drag in total, which resets at drag start. At drag end a move longer than 120 px calls zap: a
 * leftward (negative) drag goes +1 and a rightward drag goes -1.
 */
package com.norteren.doevstream.feature.livetv.ui

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.norteren.doevstream.feature.livetv.LiveChannel
import com.norteren.doevstream.feature.livetv.LivePlayerHost

import kotlin.math.abs

/**
 * `pointerInput` swipe orizzontale sul fullscreen per cambiare canale.
 * Soglia minima di 120px sul drag totale → zap via [zap].
 */
internal class FullscreenSwipeHandler(
    private val vm: LivePlayerHost,
    private val zapList: List<LiveChannel>,
    private val activityCounter: MutableIntState,
    private val barVisible: MutableState<Boolean>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        var total = 0f
        detectHorizontalDragGestures(
            onDragStart = { total = 0f },
            onDragEnd = {
                if (abs(total) > 120f) {
                    // For example, total -150 gives abs 150 > 120 and delta +1, while total 100
                    // does not zap.
                    val delta = if (total < 0f) +1 else -1
                    zap(vm, zapList, activityCounter, barVisible, delta)
                }
            },
        ) { change, dragAmount ->
            change.consume()
            // The change is consumed so other pointer handlers see it as handled.
            total += dragAmount
        }
    }
}
