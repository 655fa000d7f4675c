package com.norteren.doevstream.core.ui.util

import android.graphics.Bitmap
import coil3.size.Size
import coil3.transform.Transformation

/**
 * Blurs a small copy of the image instead of the full-size one: the input is scaled down
 * to at most [targetWidth] pixels wide (keeping its aspect ratio) and then stack-blurred
 * with [radius].
 */
open class PreBlurTransformation(
    private val targetWidth: Int = 192,
    private val radius: Int = 6,
    keyPrefix: String = "pre_blur"
) : Transformation() {
    /**
     * Width and radius are part of the key, so results made with different settings never share a
     * cache entry.
     */
    override val cacheKey = "${keyPrefix}_${targetWidth}_$radius"
    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        // Never upscales: the width is capped at the input width and kept at least 1.
        val width = targetWidth.coerceAtMost(input.width).coerceAtLeast(1)
        // Long math avoids Int overflow on large inputs, e.g. 1920x1080 becomes 192x108.
        val height = (input.height.toLong() * width / input.width).toInt().coerceAtLeast(1)
        // The blur runs on a mutable ARGB_8888 copy.
        return Bitmap.createScaledBitmap(input, width, height, true)
            .copy(Bitmap.Config.ARGB_8888, true)
            .also { stackBlur(it, radius) }
    }
}
