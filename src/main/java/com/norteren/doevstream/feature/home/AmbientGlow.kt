/*
 * Turns an image URL into a translucent tint and paints it as a fading glow. rememberAmbientColor
 * loads a small copy of the image off the main thread, runs Palette on it and publishes the
 * dominant color as Compose state, which callers can pass to AmbientGlowBackground. The color
 * starts transparent and changes only when extraction succeeds or throws.
 */
package com.norteren.doevstream.feature.home

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.palette.graphics.Palette
import coil3.BitmapImage
import coil3.ImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun AmbientGlowBackground(color: Color, modifier: Modifier = Modifier) {
    // copy replaces alpha rather than scaling it, so an input at 0.8 alpha shows 0.8 at the top,
    // then exactly 0.5 at 40%, 0.2 at 70% and nothing at the bottom.
    val colorStops = arrayOf(
        0.0f to color,
        0.4f to color.copy(alpha = 0.5f),
        0.7f to color.copy(alpha = 0.2f),
        1.0f to Color.Transparent
    )

    Spacer(
        modifier = modifier
            .fillMaxWidth(1.0f)
            // The glow covers the top 85% of the available height
            .fillMaxHeight(0.85f)
            .background(
                brush = Brush.verticalGradient(*colorStops)
            )
    )
}

@Composable
fun rememberAmbientColor(imageUrl: String?): Color {
    val context = LocalContext.current
    // remember keeps the color across recompositions, so a new URL keeps showing the previous
    // color until its own extraction finishes.
    var extractedColor by remember { mutableStateOf(Color.Transparent) }

    // Keyed on the URL, so changing it cancels the running extraction and starts a new one.
    LaunchedEffect(imageUrl) {
        if (imageUrl == null) return@LaunchedEffect
        try {
            withContext(Dispatchers.IO) {
                // Only the dominant color is needed, so a 100x100 decode keeps loading and Palette
                // work small.
                val request = ImageRequest.Builder(context)
                    .data(imageUrl)
                    .size(100, 100)
                    .build()
                val result = ImageLoader.Builder(context).build().execute(request)
                // A failed or non-bitmap result yields null and leaves the color unchanged.
                val bitmap = ((result as? SuccessResult)?.image as? BitmapImage)?.bitmap
                    ?.let { sourceBitmap ->
                        // A cópia para software só ocorre quando necessário: se for HARDWARE,
                        // copiamos para leitura de pixels; senão usamos o bitmap direto.
                        if (sourceBitmap.config == android.graphics.Bitmap.Config.HARDWARE) {
                            // Cópia em software — inevitável para Palette ler pixels
                            sourceBitmap.copy(android.graphics.Bitmap.Config.ARGB_8888, false)
                        } else {
                            sourceBitmap
                        }
                    }
                if (bitmap != null) {
                    val palette = Palette.from(bitmap).generate()
                    val rgbColor = palette.dominantSwatch?.rgb
                        ?: AndroidColor.parseColor("#151B54")
                    withContext(Dispatchers.Main) {
                        extractedColor = Color(rgbColor).copy(alpha = 0.8f)
                    }
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so a superseded effect stops instead of writing the error color.
            throw e
        } catch (e: Exception) {
            // Any load or Palette error sets a fixed translucent fallback.
            extractedColor = Color(0x44151B54)
        }
    }
    return extractedColor
}
