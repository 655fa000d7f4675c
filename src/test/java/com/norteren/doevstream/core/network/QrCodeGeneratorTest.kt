/*
 * Round-trips a pairing link through QrCodeGenerator and ZXing's QR reader, checking that the
 * bitmap keeps the requested 240 px width and decodes back to the exact link.
 */
package com.norteren.doevstream.core.network

import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QrCodeGeneratorTest {

    @Test
    fun drawsAQrCodeThatReadsBackAsTheLink() {
        val link = "https://pair.example/tv?code=ABCD-1234"
        val bitmap = QrCodeGenerator.generate(link, 240)
        assertEquals(240, bitmap.width)
        // getPixels copies the whole bitmap as ARGB ints, the form RGBLuminanceSource takes.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        assertEquals(link, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text)
    }
}
