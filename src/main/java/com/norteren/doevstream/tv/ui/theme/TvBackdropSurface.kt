package com.norteren.doevstream.tv.ui.theme

import android.graphics.PixelFormat
import android.view.SurfaceView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import coil3.imageLoader
import coil3.request.ImageRequest
import coil3.request.allowHardware
import coil3.request.transformations
import coil3.toBitmap

/** Backdrop surface buffer dimensions. */
private const val BACKDROP_W = 960
/**
 * The surface buffer is a fixed 960×540 (16:9), and the system scales it to whatever size the view
 * is laid out at.
 */
private const val BACKDROP_H = 540

/**
 * Backdrop drawn by [BackdropRenderer] into a SurfaceView from the blurred
 * artwork loaded from [url].
 *
 * Pass [url] = null to clear the renderer's image.
 *
 * @param brightness  Brightness handed to the renderer. Default 0.224.
 */
@Composable
fun TvBackdropSurface(
    url: String?,
    /** True to pause the renderer. */
    paused: Boolean,
    modifier: Modifier = Modifier,
    brightness: Float = 0.224f,
) {
    val context = LocalContext.current
    // One renderer per composition, kept across recompositions. It serves both as the holder
    // callback and as the target of every effect below.
    val renderer = remember { BackdropRenderer() }

    // Keyed on Unit, so release runs once, when the composable leaves the composition, not on each
    // url or flag change.
    DisposableEffect(Unit) {
        onDispose { renderer.release() }
    }

    LaunchedEffect(paused) {
        renderer.setPaused(paused)
    }

    LaunchedEffect(brightness) {
        renderer.setBrightness(brightness)
    }

    LaunchedEffect(url) {
        if (url == null) {
            renderer.setImage(null)
            return@LaunchedEffect
        }
        // Blur before sending to renderer; failed loads leave the current image.
        val request = ImageRequest.Builder(context)
            .data(url)
            .transformations(TvBackdropBlur())
            .allowHardware(false)
            .build()
        // Software bitmap, because hardware bitmaps cannot have their pixels read. A failed load,
        // or one cancelled by a newer url, gives null here.
        val bmp = runCatching {
            context.imageLoader.execute(request).image?.toBitmap()
        }.getOrNull()
        // On null the renderer keeps its previous image, so a bad url never blanks the backdrop.
        if (bmp != null) renderer.setImage(bmp)
    }

    AndroidView(
        factory = { ctx ->
            SurfaceView(ctx).apply {
                // Opaque buffer at a fixed size; the renderer draws through the holder callbacks.
                holder.setFormat(PixelFormat.OPAQUE)
                holder.setFixedSize(BACKDROP_W, BACKDROP_H)
                // The renderer gets the surface created, changed and destroyed callbacks for this
                // view.
                holder.addCallback(renderer)
            }
        },
        modifier = modifier,
    )
}
