/*
 * Calls the page's doevPlay or doevPause through the attached WebView; a missing function or a
 * null view does nothing.
 */
package com.norteren.doevstream.feature.livetv.youtube

import android.webkit.WebView

class YouTubeController {
    internal var view: WebView? = null
        set(value) {
            field = value
        }

    fun play() {
        view?.evaluateJavascript("window.doevPlay && window.doevPlay();", null)
    }

    fun pause() {
        view?.evaluateJavascript("window.doevPause && window.doevPause();", null)
    }
}
