/*
 * Turns type and value strings posted by page JavaScript into YouTubeEvent values and hands them
 * to sink on the main thread, dropping unknown types and anything arriving after disposed is set.
 */
package com.norteren.doevstream.feature.livetv.youtube

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.norteren.doevstream.core.network.SafeLog

internal class Bridge(private val sink: (YouTubeEvent) -> Unit) {
    @Volatile
    var disposed = false

    private val main = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun post(type: String, value: String) {
        if (disposed) return
        val event = when (type) {
            "ready" -> YouTubeEvent.Ready
            "state" -> YouTubeEvent.State(value.toIntOrNull() ?: -99)
            "error" -> YouTubeEvent.Error(value.toIntOrNull() ?: -1)
            "title" -> YouTubeEvent.Title(value)
            "url" -> YouTubeEvent.VideoUrl(value)
            else -> return
        }
        SafeLog.d("LiveYouTube", "event $event")
        // disposed is checked again here because it can change between posting and running.
        main.post { if (!disposed) sink(event) }
    }
}
