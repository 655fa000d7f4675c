package com.norteren.doevstream.core.ui.tour

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Leaves resolved unchanged when not due or when no step resolves, and may suspend until the page
 * can be claimed.
 */
internal suspend fun pageTourResolve(
    due: Boolean,
    page: String,
    steps: List<TourStep>,
    waitMs: Int,
    resolved: MutableState<List<ResolvedStep>?>,
) {
    // Not due: hand the page back without showing anything.
    if (!due) {
        TourStore.release(page)
        return
    }
    // Let the page lay out before looking for its targets.
    delay(700)
    val completionTargets = steps.mapNotNull { it.target }.toSet()
    val latePages = steps
        .filter { it.whenMissing == WhenMissing.EXPLAIN }
        .mapNotNull { it.target }
        .toSet()
    // Wait up to waitMs for the targets of EXPLAIN steps to come on screen.
    var waited = 0
    while (waited < waitMs) {
        // An empty set breaks at once, so no time is spent here.
        if (latePages.isEmpty() || latePages.all { TourTargets.isOnScreen(it) }) break
        delay(100)
        // Counts in 100 ms steps, so a waitMs of 250 can wait 300.
        waited += 100
    }
    // Give all targets up to 1.5s more, but never past the larger of waitMs and 1.5s in total.
    val completeDebounceMs = 1500
    var completeWaited = 0
    // If waitMs is 3000 and all of it was spent above, this loop never runs; if waitMs is 500 and
    // all of it was spent, it adds up to 1000.
    while (
        completeWaited < completeDebounceMs
        && completeWaited + waited < maxOf(waitMs, completeDebounceMs)
    ) {
        if (completionTargets.isEmpty() || completionTargets.all { TourTargets.isOnScreen(it) }) break
        delay(100)
        completeWaited += 100
    }
    val resolvedList = resolveSteps(
        steps,
        { it.target },
        { it.whenMissing },
        TourTargets::isOnScreen,
    )
    // When nothing is left to show, it returns without claiming the page.
    if (resolvedList.isEmpty()) return
    // Wait until this page may show its tour.
    while (!TourStore.claim(page)) delay(200)
    // This is set only after the claim succeeds.
    resolved.value = resolvedList
}

// Springs the prompt card in.
internal suspend fun animatePromptIn(appear: Animatable<Float, AnimationVector1D>) {
    appear.animateTo(1f, spring(dampingRatio = 0.8f, stiffness = 400f))
}

internal suspend fun moveCardX(
    cardX: Animatable<Float, AnimationVector1D>,
    p: Placement,
    spec: AnimationSpec<Float>
) {
    cardX.animateTo(p.x, spec)
}

internal suspend fun moveCardY(
    cardY: Animatable<Float, AnimationVector1D>,
    p: Placement,
    spec: AnimationSpec<Float>
) {
    cardY.animateTo(p.y, spec)
}

internal suspend fun movePointer(
    pointer: Animatable<Float, AnimationVector1D>,
    p: Placement,
    spec: AnimationSpec<Float>
) {
    pointer.animateTo(p.pointer, spec)
}

// Fades the spotlight in; instant when motion is reduced.
internal suspend fun showSpotlight(spotAlpha: Animatable<Float, AnimationVector1D>, reduceMotion: Boolean) {
    spotAlpha.animateTo(1f, tween(durationMillis = if (reduceMotion) 0 else 300))
}

// Fades the spotlight out; instant when motion is reduced.
internal suspend fun hideSpotlight(spotAlpha: Animatable<Float, AnimationVector1D>, reduceMotion: Boolean) {
    spotAlpha.animateTo(0f, tween(durationMillis = if (reduceMotion) 0 else 250))
}
