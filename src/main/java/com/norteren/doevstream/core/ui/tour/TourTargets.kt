package com.norteren.doevstream.core.ui.tour

import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned

/** Window bounds of the composables marked with [tourTarget], by key. */
object TourTargets {
    private val bounds = mutableStateMapOf<String, Rect>()

    /** True while a composable with [key] is laid out with a visible area. */
    fun isOnScreen(key: String): Boolean = bounds[key]?.let { it.width > 0f && it.height > 0f } == true

    fun boundsOf(key: String): Rect? = bounds[key]

    internal fun update(key: String, rect: Rect) {
        bounds[key] = rect
    }

    internal fun remove(key: String) {
        bounds.remove(key)
    }
}

/** Marks this composable as the anchor [key] that tour steps can spotlight. */
fun Modifier.tourTarget(key: String): Modifier = composed {
    DisposableEffect(key) {
        onDispose { TourTargets.remove(key) }
    }
    onGloballyPositioned { TourTargets.update(key, it.boundsInWindow()) }
}
