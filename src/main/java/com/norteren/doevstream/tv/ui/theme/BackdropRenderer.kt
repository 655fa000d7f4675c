package com.norteren.doevstream.tv.ui.theme

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.HandlerThread
import android.view.Choreographer
import android.view.SurfaceHolder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Full-bleed backdrop drawn on a dedicated thread from one Choreographer frame loop:
 *
 *  • Zoom: scale triangle-waves 1.00 → 1.08 → 1.00 with a 12 s cycle, applied by
 *    cover-scaling the bitmaps about the canvas centre. Old and new images share the
 *    same zoom value during the crossfade.
 *  • Crossfade (800 ms): the previous bitmap is drawn underneath the new one, which
 *    fades in on top.
 *
 *  Everything runs on the thread's Looper, and Choreographer.postFrameCallback is
 *  one-shot, so the loop stops by simply not re-posting. */
internal class BackdropRenderer : SurfaceHolder.Callback, Choreographer.FrameCallback {

    private val thread = HandlerThread("TvBackdrop").apply { start() }
    private val handler = Handler(thread.looper)
    // Choreographer is per-looper: fetched on the renderer thread so frame callbacks run there too.
    private var choreographer: Choreographer? = null
    private var holder: SurfaceHolder? = null
    private var width = 0
    private var height = 0
    private var current: Bitmap? = null
    private var previous: Bitmap? = null
    private var fadeStartNs = 0L
    private var lastFrameNs = 0L
    private var zoomTimeNs = 0L
    private var running = false
    private var paused = false
    private val dst = RectF()

    /** Bitmap-filtering paint carrying the brightness tint. */
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        .apply { colorFilter = tint(0.224f) }

    init {
        handler.post { choreographer = Choreographer.getInstance() }
    }

    /** Scales RGB by [k] and adds a small constant lift; alpha is left unchanged. */
    private fun tint(k: Float) = ColorMatrixColorFilter(
        ColorMatrix(floatArrayOf(
            k, 0f, 0f, 0f, 5.4f,
            0f, k, 0f, 0f, 5.4f,
            0f, 0f, k, 0f, 5.4f,
            0f, 0f, 0f, 1f, 0f,
        ))
    )

    fun setImage(bmp: Bitmap?) = handler.post {
        // Re-setting the bitmap already shown is ignored, so it doesn't restart the crossfade.
        if (bmp === current) return@post
        // Only one previous image is kept. An image arriving mid-fade replaces the one underneath
        // and restarts the 800 ms fade.
        previous = current
        current = bmp
        fadeStartNs = System.nanoTime()
        kick()
    }

    fun setPaused(p: Boolean) = handler.post {
        paused = p
        kick()
    }

    fun setBrightness(k: Float) = handler.post {
        paint.colorFilter = tint(k)
        kick()
    }

    fun release(): Boolean = handler.post {
        running = false
        choreographer?.removeFrameCallback(this)
        holder = null
        thread.quitSafely()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        handler.post {
            this.holder = holder
            kick()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
        handler.post {
            this.holder = holder
            width = w
            height = h
            kick()
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Waits up to 500 ms for the renderer thread to drop the surface and stop the loop.
        val done = CountDownLatch(1)
        handler.post {
            this.holder = null
            running = false
            choreographer?.removeFrameCallback(this)
            done.countDown()
        }
        done.await(500, TimeUnit.MILLISECONDS)
    }

    // Runs on the renderer thread; starts the frame loop if it isn't already running.
    private fun kick() {
        // Zero width means surfaceChanged hasn't delivered a size yet, so nothing is drawn until
        // it has.
        if (holder == null || width == 0 || running) return
        running = true
        lastFrameNs = 0L   // first frame after a (re)start must not jump the zoom clock
        choreographer?.postFrameCallback(this)
    }

    /** 12 s triangle wave over 1.00–1.08. */
    private fun zoomScale(): Float {
        // Example: 15 s of zoom time gives phase 3000 ms, leg 3000, scale 1.04. At 9 s, leg is
        // also 3000.
        val phase = (zoomTimeNs / 1_000_000L) % (ZOOM_MS * 2)
        val leg = if (phase < ZOOM_MS) phase else ZOOM_MS * 2 - phase   // 0..6000..0
        return 1f + 0.08f * (leg / ZOOM_MS.toFloat())
    }

    /** Cover-fit draw (scale to fill, centre the overflow) multiplied by the live zoom scale. */
    private fun drawCover(canvas: Canvas, bmp: Bitmap, zoom: Float, alpha: Int) {
        // The larger ratio fills both axes. Example: a 1920×1080 canvas and a 192×108 bitmap give
        // base 10. At zoom 1.08 the width is 2073.6, so 76.8 px is cropped each side.
        val base = maxOf(width.toFloat() / bmp.width, height.toFloat() / bmp.height)
        val scale = base * zoom
        val w = bmp.width * scale
        val h = bmp.height * scale
        dst.set((width - w) / 2f, (height - h) / 2f, (width + w) / 2f, (height + h) / 2f)
        paint.alpha = alpha
        canvas.drawBitmap(bmp, null, dst, paint)
    }

    override fun doFrame(frameTimeNanos: Long) {
        val h = holder
        if (h == null) { running = false; return }
        val dt = if (lastFrameNs == 0L) 0L else frameTimeNanos - lastFrameNs
        lastFrameNs = frameTimeNanos
        if (!paused) zoomTimeNs += dt           // pausing freezes motion, resuming continues it

        val fading = previous != null && frameTimeNanos - fadeStartNs < FADE_NS
        // Clearing previous once the fade ends stops it being drawn on later frames.
        if (!fading) previous = null

        // A failed lock (e.g. the surface is gone) stops the loop.
        val canvas = try { h.lockHardwareCanvas() } catch (e: Exception) { null }
        if (canvas == null) { running = false; return }
        try {
            canvas.drawColor(Color.rgb(8, 8, 8))
            val zoom = zoomScale()

            // fade-in progress of the new image, 0..1 over 800 ms
            val mix = if (fading) ((frameTimeNanos - fadeStartNs) / 800_000_000f).coerceIn(0f, 1f)
            else 1f

            // Previous is drawn fully opaque underneath, so the clear colour never shows through
            // mid-fade.
            previous?.let { drawCover(canvas, it, zoom, 255) }
            current?.let { drawCover(canvas, it, zoom, (mix * 255f).toInt()) }
        } finally {
            // This is in finally so a locked canvas is always posted, even if drawing throws.
            h.unlockCanvasAndPost(canvas)
        }
        // Keep looping while there's motion to show: the zoom needs frames even on a
        // single image, and a crossfade needs them until it completes.
        val animating = !paused && current != null
        // When paused with no fade in progress the loop stops. setPaused(false) restarts it
        // through kick().
        if (animating || fading) choreographer?.postFrameCallback(this)
        else running = false
    }

    companion object {
        private const val FADE_NS = 800_000_000L   // 800 ms
        private const val ZOOM_MS = 6_000L         // triangle half-cycle → 12 s full cycle
    }
}
