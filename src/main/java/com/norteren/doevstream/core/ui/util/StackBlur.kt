package com.norteren.doevstream.core.ui.util

import android.graphics.Bitmap

/**
 * Stack blur, in place, on a mutable ARGB_8888 [bitmap]: a horizontal then a vertical pass, each
 * weighting the pixel at distance d by (radius + 1 - d), so the kernel is a triangle. Pixels past
 * the edges repeat the edge pixel. A radius below 1 leaves the bitmap as it is.
 */
internal fun stackBlur(bitmap: Bitmap, radius: Int) {
    if (radius < 1) return
    val w = bitmap.width
    val h = bitmap.height
    val pixels = IntArray(w * h)
    bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
    val line = IntArray(maxOf(w, h))
    val out = IntArray(maxOf(w, h))
    for (y in 0 until h) {
        System.arraycopy(pixels, y * w, line, 0, w)
        blurLine(line, out, w, radius)
        System.arraycopy(out, 0, pixels, y * w, w)
    }
    for (x in 0 until w) {
        for (y in 0 until h) line[y] = pixels[y * w + x]
        blurLine(line, out, h, radius)
        for (y in 0 until h) pixels[y * w + x] = out[y]
    }
    bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
}

/** Blurs the first [n] ARGB pixels of [src] into [dst], each of the four channels alone. */
private fun blurLine(src: IntArray, dst: IntArray, n: Int, r: Int) {
    val div = (r + 1) * (r + 1)
    for (ch in 0 until 4) {
        val shift = ch * 8
        fun v(i: Int): Int = (src[i.coerceIn(0, n - 1)] ushr shift) and 0xFF
        // sum is the weighted window around x; sumIn holds the r + 1 pixels right of x, sumOut x
        // and the r pixels left of it. Moving x right adds sumIn and drops sumOut once.
        var sum = 0
        var sumIn = 0
        var sumOut = 0
        for (i in -r..r) sum += (r + 1 - kotlin.math.abs(i)) * v(i)
        for (i in 1..r + 1) sumIn += v(i)
        for (i in -r..0) sumOut += v(i)
        for (x in 0 until n) {
            val value = (sum + div / 2) / div
            dst[x] = if (ch == 0) value else dst[x] or (value shl shift)
            sum += sumIn - sumOut
            sumIn += v(x + r + 2) - v(x + 1)
            sumOut += v(x + 1) - v(x - r)
        }
    }
}
