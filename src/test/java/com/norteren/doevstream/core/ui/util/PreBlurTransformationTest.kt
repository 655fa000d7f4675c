/*
 * Tests the backdrop blur. PreBlurTransformation shrinks an image to a target width, keeping its
 * aspect, and blurs it. stackBlur, called here directly on a bitmap it changes in place, spreads a
 * single bright pixel into a triangle while keeping its total.
 */
package com.norteren.doevstream.core.ui.util

import android.graphics.Bitmap
import android.graphics.Color
import coil3.size.Size
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreBlurTransformationTest {

    @Test
    fun shrinksTheBackdropAndSoftensItsEdges() {
        // Left half black, right half white: the blur must leave greys around the middle.
        val input = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888)
        input.eraseColor(Color.BLACK)
        for (x in 480 until 960) for (y in 0 until 540) input.setPixel(x, y, Color.WHITE)

        // 960x540 at width 96 keeps its aspect: height = 540 * 96 / 960 = 54, and the black-white
        // edge lands near column 48.
        val out = runBlocking { PreBlurTransformation(targetWidth = 96, radius = 4).transform(input, Size.ORIGINAL) }

        assertEquals(96, out.width)
        assertEquals(54, out.height)
        // The outermost columns stay pure because radius 4 only mixes pixels a few columns from
        // the edge.
        assertEquals(Color.BLACK, out.getPixel(0, 27))
        assertEquals(Color.WHITE, out.getPixel(95, 27))
        val mid = Color.red(out.getPixel(47, 27))
        // Column 47 sits just left of the edge, so it mixes both halves; alpha stays 255 because
        // every input pixel is opaque.
        assertTrue("edge grey was $mid", mid in 60..195)
        assertEquals(255, Color.alpha(out.getPixel(47, 27)))
    }

    @Test
    fun stackBlurSpreadsAPointAsATriangleAndKeepsItsWeight() {
        val line = Bitmap.createBitmap(11, 1, Bitmap.Config.ARGB_8888)
        line.eraseColor(Color.BLACK)
        line.setPixel(5, 0, Color.rgb(160, 0, 0))

        // The reds after the blur add up to 160 again, so the point's weight is spread without
        // gain or loss.
        stackBlur(line, 3)

        // Weights 1,2,3,4,3,2,1 over 16: 160 becomes 10,20,30,40,30,20,10.
        val reds = (0 until 11).map { Color.red(line.getPixel(it, 0)) }
        assertEquals(listOf(0, 0, 10, 20, 30, 40, 30, 20, 10, 0, 0), reds)
    }
}
