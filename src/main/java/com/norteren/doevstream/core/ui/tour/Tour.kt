package com.norteren.doevstream.core.ui.tour

import androidx.annotation.StringRes
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size

/** Which layout a tour is drawn for: TV cards are larger and driven by the D-pad. */
enum class TourDevice { TV, PHONE }

/** What a step does when its target is not on screen when the tour starts. */
enum class WhenMissing {
    /** Shown as a centred card without a spotlight. */
    CENTER,
    /** Left out of the tour. */
    SKIP,
    /**
     * The target may come late (rows still loading): the tour waits a while for it, and shows
     * the step centred, explaining the feature, if it still has not come.
     */
    EXPLAIN,
}

/**
 * One card of a page tour. [target] names the [tourTarget] the card points at; null makes a
 * standalone card.
 */
data class TourStep(
    @StringRes val titleRes: Int,
    @StringRes val bodyRes: Int,
    val target: String? = null,
    val whenMissing: WhenMissing = WhenMissing.CENTER,
)

/** A step as it will be shown: [target] is the spotlighted key, or null for a centred card. */
data class ResolvedStep(val step: TourStep, val target: String?)

/**
 * Where the card goes, in pixels of the tour window: its top-left corner ([x], [y]) and the
 * [pointer]'s horizontal offset within the card (negative when there is no pointer).
 */
data class Placement(val x: Float, val y: Float, val pointer: Float)

/**
 * The steps to show, in order. A step whose target is on screen points at it; one without a
 * target is centred; one whose target is missing is centred, or dropped when it says SKIP.
 */
internal fun resolveSteps(
    steps: List<TourStep>,
    target: (TourStep) -> String?,
    whenMissing: (TourStep) -> WhenMissing,
    isOnScreen: (String) -> Boolean,
): List<ResolvedStep> = steps.mapNotNull { step ->
    val key = target(step)
    when {
        key == null -> ResolvedStep(step, null)
        isOnScreen(key) -> ResolvedStep(step, key)
        whenMissing(step) == WhenMissing.SKIP -> null
        else -> ResolvedStep(step, null)
    }
}

/**
 * Places a card of [card] size in a [window], below the [target] when it fits there and above
 * it otherwise, kept [margin] inside the window edges, with the pointer over the target's
 * centre. Without a target the card is centred and has no pointer.
 */
internal fun placeCard(target: Rect?, card: Size, window: Size, margin: Float): Placement {
    if (target == null) {
        return Placement((window.width - card.width) / 2f, (window.height - card.height) / 2f, -1f)
    }
    val maxX = (window.width - card.width - margin).coerceAtLeast(margin)
    val x = (target.center.x - card.width / 2f).coerceIn(margin, maxX)
    val below = target.bottom + margin
    val y = if (below + card.height <= window.height - margin) {
        below
    } else {
        (target.top - margin - card.height).coerceAtLeast(margin)
    }
    val pointer = (target.center.x - x).coerceIn(margin, (card.width - margin).coerceAtLeast(margin))
    return Placement(x, y, pointer)
}
