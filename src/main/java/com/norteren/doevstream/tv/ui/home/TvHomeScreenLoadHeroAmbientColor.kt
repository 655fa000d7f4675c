/*
 * Derives an ambient tint from the hero image. It loads a 100×100 copy with Coil, lets Palette
 * pick the dominant swatch, then passes it to TvHomeScreenSetAmbientColor on the main thread. If
 * the load fails or gives no bitmap, nothing is written and ambientColor keeps its old value.
 */
package com.norteren.doevstream.tv.ui.home

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.core.graphics.toColorInt
import androidx.palette.graphics.Palette
import coil3.BitmapImage
import coil3.ImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.size.Size

// 🔥 ANDROID TV - AmbientLight effect from hero image
suspend fun TvHomeScreenLoadHeroAmbientColor(
    context: Context,
    heroImageUrl: String,
    ambientColor: MutableState<Color?>,
) {
        // This loader has both caches disabled, so every call fetches the image again and stores
        // nothing.
        val imageLoader = ImageLoader.Builder(context)
            .memoryCache(null)
            .diskCache(null)
            .build()
                
                // Decoding at 100×100 keeps the bitmap and the Palette pass small.
                val request = ImageRequest.Builder(context)
                    .data(heroImageUrl)
                    .size(Size(100, 100))
                    .build()
                
                val result = imageLoader.execute(request)
                // A failed result, or an image that is not a bitmap, becomes null here and skips
                // everything below.
                val image = (result as? SuccessResult)?.image
                val bitmapImage = image as? BitmapImage
                val bitmap = bitmapImage?.bitmap
                // Palette cannot read hardware bitmaps, so copy into a software config
                val safeBitmap =
                    if (bitmap?.config == Bitmap.Config.HARDWARE) bitmap?.copy(Bitmap.Config.ARGB_8888, false) else bitmap
                
                if (safeBitmap != null) {
                    val palette = Palette.from(safeBitmap).generate()
                    // When Palette finds no dominant swatch, a fixed fallback colour is used.
                    val dominant = palette.dominantSwatch?.rgb ?: "#151B54".toColorInt()
                    // The Compose state is written on Dispatchers.Main.
                    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                        TvHomeScreenSetAmbientColor(dominant, ambientColor)
                    }
            }
        }
