/*
 * Turns a string into a Bitmap. ZXing's QRCodeWriter encodes the string into a BitMatrix, and each
 * cell of that matrix becomes one pixel of an ARGB_8888 bitmap.
 */
package com.norteren.doevstream.core.network

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/** Draws QR codes (pairing links, affiliate links) as black-on-white bitmaps. */
object QrCodeGenerator {

    /** A [size]×[size] QR code of [text], with a one-module quiet zone. */
    fun generate(text: String, size: Int): Bitmap {
        // UTF-8 lets non-ASCII text encode correctly. Error-correction level M trades some
        // capacity for the ability to recover from damaged modules.
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.MARGIN to 1,
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
        )
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints)
        // The matrix's own dimensions are used instead of size, because the writer can return a
        // larger matrix when size is too small for the code.
        val width = matrix.width
        val height = matrix.height
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            // Pixels are stored row-major, as createBitmap expects: (x, y) sits at y * width + x.
            // For example, with width 200, (5, 2) is index 405.
            val row = y * width
            for (x in 0 until width) {
                pixels[row + x] = if (matrix[x, y]) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
