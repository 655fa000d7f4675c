package com.norteren.doevstream.tv.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.GraphicsLayerScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Factor a focused key grows by. */
private const val FOCUS_GROW = 1.1f

/**
 * Scale of an on-screen key: it grows a little while focused and gives a short squash on press.
 * [applyTo] is meant for a `graphicsLayer` block, so the animation redraws without recomposing.
 */
class TvKeyPressAnimation internal constructor(
    private val scope: CoroutineScope,
    val scaleXAnim: Animatable<Float, AnimationVector1D>,
    val scaleYAnim: Animatable<Float, AnimationVector1D>,
) {
    /** The scale the key rests at: its base scale, grown while focused. */
    internal var rest: Float = scaleXAnim.value

    /** Squashes the key (wider and flatter) and lets it spring back to [rest]. */
    fun triggerPress() {
        val target = rest
        scope.launch {
            scaleXAnim.animateTo(target * 1.08f, tween(60))
            scaleXAnim.animateTo(target, spring(dampingRatio = Spring.DampingRatioMediumBouncy))
        }
        scope.launch {
            scaleYAnim.animateTo(target * 0.88f, tween(60))
            scaleYAnim.animateTo(target, spring(dampingRatio = Spring.DampingRatioMediumBouncy))
        }
    }

    fun applyTo(layer: GraphicsLayerScope) {
        layer.scaleX = scaleXAnim.value
        layer.scaleY = scaleYAnim.value
    }
}

/** A [TvKeyPressAnimation] resting at [scale], or a little larger while [focused]. */
@Composable
fun rememberTvKeyPressAnimation(scale: Float, focused: Boolean): TvKeyPressAnimation {
    val scope = rememberCoroutineScope()
    val anim = remember { TvKeyPressAnimation(scope, Animatable(scale), Animatable(scale)) }
    val target = if (focused) scale * FOCUS_GROW else scale
    anim.rest = target
    LaunchedEffect(target) {
        launch { anim.scaleXAnim.animateTo(target, tween(120)) }
        anim.scaleYAnim.animateTo(target, tween(120))
    }
    return anim
}
