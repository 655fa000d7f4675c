/*
 * Covers three parts of the page tour. TourStore keeps per-page seen flags behind a one-time
 * prompt and a single claim slot. resolveSteps drops or keeps steps whose targets are not on
 * screen. placeCard positions the explanation card around a target rect inside the window, with a
 * margin.
 */
package com.norteren.doevstream.core.ui.tour

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PageTourRulesTest {

    @Test
    fun aTourShowsOnceOnAPageAfterTheUserAsksForTours() {
        val context = RuntimeEnvironment.getApplication()
        assertTrue(TourStore.promptPending(context))
        // No page is due until the prompt has been answered with enabled = true.
        assertFalse(TourStore.isDue(context, "tv_home"))
        TourStore.answerPrompt(context, enabled = true)
        assertTrue(TourStore.isDue(context, "tv_home"))
        TourStore.markSeen(context, "tv_home")
        assertFalse(TourStore.isDue(context, "tv_home"))
        assertTrue(TourStore.isDue(context, "tv_detail"))

        // One page at a time holds the tour slot.
        assertTrue(TourStore.claim("tv_detail"))
        assertFalse(TourStore.claim("tv_search"))
        // A release by a page that does not hold the slot leaves it held by tv_detail.
        TourStore.release("tv_search")
        assertFalse(TourStore.claim("tv_search"))
        TourStore.release("tv_detail")
        assertTrue(TourStore.claim("tv_search"))
        // The slot is freed before the test ends so it does not stay held for later claims in the
        // same process.
        TourStore.release("tv_search")
    }

    @Test
    fun missingTargetsAreSkippedOrCentredAsTheStepSays() {
        val steps = listOf(
            TourStep(1, 1, "shown"),
            TourStep(2, 2, "gone", WhenMissing.SKIP),
            TourStep(3, 3, "gone", WhenMissing.EXPLAIN),
            TourStep(4, 4, "gone"),
            TourStep(5, 5),
        )
        // The predicate treats only "shown" as on screen. Step 2 (SKIP) is dropped. Steps 3 and 4
        // are kept with a null target, so a step with no whenMissing given behaves like EXPLAIN.
        // Step 5 has no target at all.
        val resolved = resolveSteps(steps, { it.target }, { it.whenMissing }) { it == "shown" }
        assertEquals(listOf(1, 3, 4, 5), resolved.map { it.step.titleRes })
        assertEquals(listOf("shown", null, null, null), resolved.map { it.target })
    }

    @Test
    fun theCardGoesBelowItsTargetOrAboveWhenThereIsNoRoom() {
        val window = Size(1000f, 800f)
        val card = Size(300f, 200f)
        // Target x 100..200, y 50..100, margin 20: below it, y = 100 + 20 = 120, which fits since
        // 120 + 200 <= 800. x = centre 150 - half card 150 = 0, raised to the margin 20. The
        // pointer is 150 - 20 = 130 from the card's left edge.
        val top = placeCard(Rect(100f, 50f, 200f, 100f), card, window, 20f)
        assertEquals(120f, top.y)
        assertEquals(20f, top.x)
        assertEquals(130f, top.pointer)
        // Below would end at 720 + 200 > 800, so the card goes above at 650 - 20 - 200 = 430; x =
        // 850 - 150 = 700, held to 1000 - 20 - 300 = 680.
        val bottom = placeCard(Rect(800f, 650f, 900f, 700f), card, window, 20f)
        assertEquals(430f, bottom.y)
        assertEquals(680f, bottom.x)
        // With no target the card is centred: x = (1000 - 300) / 2 = 350, y = (800 - 200) / 2 =
        // 300, with pointer -1.
        assertEquals(Placement(350f, 300f, -1f), placeCard(null, card, window, 20f))
    }
}
