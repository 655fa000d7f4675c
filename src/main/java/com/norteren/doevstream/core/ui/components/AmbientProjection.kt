package com.norteren.doevstream.core.ui.components

import android.graphics.Bitmap
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import coil3.BitmapImage
import coil3.ImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target

/**
 * Proyección de ambiente: una franja de [color] a todo el ancho y de alto [height], con un
 * gradiente vertical. Arriba el color lleva [innerAlpha]; en [intensity] (acotada a 0.05..0.85)
 * llega a [outerAlpha] y poco después (+0.1) se desvanece a transparente hasta el final.
 */
@Composable
fun AmbientProjection(
    color: Color,
    height: Dp,
    intensity: Float = 0.50f,
    innerAlpha: Float = 0.34f,
    outerAlpha: Float = 0.50f,
    modifier: Modifier = Modifier,
) {
    // The clamp keeps the stops in order. At the 0.85 limit the fade ends at 0.95, still before
    // the closing stop at 1.
    val r = intensity.coerceIn(0.05f, 0.85f)
    Box(
        modifier
            .fillMaxWidth()
            .height(height)
            .background(
                Brush.verticalGradient(
                    0f to color.copy(alpha = innerAlpha),
                    r to color.copy(alpha = outerAlpha),
                    (r + 0.1f).coerceAtMost(1f) to Color.Transparent,
                    1f to Color.Transparent
                )
            )
    )
}

/**
 * Pool de paletas del fondo: hasta 3 colores distintos del póster (el dominante y dos swatches
 * que caen en el dominante si faltan), extraídos en el hilo de IO sobre una versión de 100x100 y
 * con alpha 0.8. Mientras carga, o si la carga falla, se usa un azul oscuro translúcido.
 */
@Composable
fun rememberAmbientPalette(imageUrl: String?): List<Color> {
    // This is not keyed on imageUrl. A new or null URL keeps the previous palette until another
    // extraction succeeds.
    var palette by remember { mutableStateOf(listOf(Color(0x44151B54))) }
    val context = LocalContext.current
    LaunchedEffect(imageUrl) {
        if (imageUrl == null) {
            return@LaunchedEffect
        }
        try {
            withContext(Dispatchers.IO) {
                val imageLoader = ImageLoader.Builder(context).build()
                val request = ImageRequest.Builder(context)
                    .data(imageUrl)
                    .size(100, 100)
                    .build()
                // A failed request or a non-bitmap image leaves this null, so the palette stays as
                // it was.
                val hwBitmap = ((imageLoader.execute(request) as? SuccessResult)?.image as? BitmapImage)?.bitmap
                // Los bitmaps HARDWARE no se pueden leer píxel a píxel: se copian a ARGB_8888.
                val bitmap = hwBitmap?.let {
                    if (it.config == Bitmap.Config.HARDWARE) {
                        it.copy(Bitmap.Config.ARGB_8888, false)
                    } else {
                        it
                    }
                }
                if (bitmap != null) {
                    val extracted = Palette.Builder(bitmap).generate()
                    val fallback = android.graphics.Color.parseColor("#151B54")
                    val dominant = extracted.dominantSwatch?.rgb ?: fallback
                    // Missing swatches fall back to the dominant colour, so there are always three
                    // candidates. After distinct, a poster with no swatches yields a single-colour
                    // pool, which is not animated.
                    val candidatos: List<Int> = listOf(
                        dominant,
                        extracted.getSwatchForTarget(Target.LIGHT_VIBRANT)?.rgb ?: dominant,
                        extracted.getSwatchForTarget(Target.LIGHT_MUTED)?.rgb ?: dominant,
                    )
                    val pool: List<Color> = candidatos.distinct()
                        .take(3)
                        .map { Color(it).copy(alpha = 0.8f) }
                    // The state is written from the main thread, not from the IO block.
                    withContext(Dispatchers.Main) {
                        palette = pool.ifEmpty { listOf(Color(dominant).copy(alpha = 0.8f)) }
                    }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any failure while loading or extracting resets to the default translucent blue.
            palette = listOf(Color(0x44151B54))
        }
    }
    return palette
}

/**
 * Loops through the palette in order, spending durationMillis blending each colour into the next,
 * then wraps from the last colour to the first.
 */
@Composable
fun rememberAnimatedAmbientColor(
    palette: List<Color>,
    durationMillis: Int = 4000,
): Color {
    return when {
        // un solo color (o ninguno): sin animación
        palette.size <= 1 -> palette.firstOrNull() ?: Color.Transparent
        else -> {
            val size = palette.size
            // The phase runs from 0 to size over durationMillis * size. For example, three colours
            // at 4000 ms give a 12000 ms loop.
            val phase by rememberInfiniteTransition(label = "ambient").animateFloat(
                initialValue = 0f,
                targetValue = size.toFloat(),
                animationSpec = infiniteRepeatable(
                    tween(durationMillis * size, easing = LinearEasing),
                    RepeatMode.Restart
                ),
                label = "ambient-phase"
            )
            // The integer part picks the pair and the fraction sets the blend. A phase of 1.25 is
            // 25% of the way from palette[1] to palette[2]. The last pair wraps to palette[0], so
            // the Restart at size shows no jump.
            val index = phase.toInt() % size
            lerp(
                palette[index],
                palette[(index + 1) % size],
                phase - phase.toInt()
            )
        }
    }
}
