/*
 * Checks pipRatio: a normal size is kept as given, a zero size falls back to 16:9, and shapes
 * wider than 2.39 or taller than its inverse clamp to 239:100 or 100:239, e.g. 3000x1000 and
 * 400x1000.
 */
package com.norteren.doevstream.core.ui.playback

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PipRatioTest {

    @Test
    fun keepsTheVideoShapeWithinThePlatformRange() {
        assertEquals(1920 to 1080, pipRatio(1920, 1080))
        assertEquals(16 to 9, pipRatio(0, 0))
        assertEquals(239 to 100, pipRatio(3000, 1000))
        assertEquals(100 to 239, pipRatio(400, 1000))
    }
}
