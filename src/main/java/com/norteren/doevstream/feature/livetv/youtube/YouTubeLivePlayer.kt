/*
 * Plays a YouTube live channel or single video inside a WebView hosted by Compose, unless the
 * network gate is closed. The composable builds the WebView once, and reloadIfChanged reloads it
 * whenever the load inputs change. WebView.load either points the WebView straight at the embed
 * URL or wraps that URL in html(), whose script posts player events to the "DoevYT" bridge. An
 * attached controller gets the view, and releaseWebView detaches the controller and destroys the
 * view on unmount.
 */
package com.norteren.doevstream.feature.livetv.youtube

import android.annotation.SuppressLint
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import com.norteren.doevstream.core.network.NetworkGate
import com.norteren.doevstream.core.network.SafeLog
import java.net.URLEncoder

/**
 * Log tag passed to SafeLog when a load starts.
 */
private const val TAG = "LiveYouTube"

/**
 * 내장 WebView 안에서 유튜브 임베드를 재생한다 — 유튜브 iFrame Player API
 * (`https://www.youtube.com/iframe_api`)의 재생 상태를 JS 브리지를 거쳐 [onEvent]로 전달한다.
 *
 * [origin]의 기본 URL은 임베드의 `origin` 파라미터, HTML 기본 URL, 그리고
 * [EmbedMode.DirectUrl]일 때의 Referer로 쓰인다.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
internal fun YouTubeLivePlayer(
    url: String,
    modifier: Modifier = Modifier,
    origin: EmbedOrigin = EmbedOrigin.DoevStream,
    mode: EmbedMode = EmbedMode.ChannelLive,
    videoId: String? = null,
    muted: Boolean = false,
    controller: YouTubeController? = null,
    onEvent: (YouTubeEvent) -> Unit = {},
) {
    // 네트워크 차단 시 WebView를 아예 만들지 않고 검은 빈 화면만 그린다.
    if (NetworkGate.state.collectAsState().value is NetworkGate.State.Closed) {
        // The modifier is still applied here, so the empty box keeps the player's size.
        Box(modifier = modifier.background(Color.Black))
        return
    }
    // 이벤트는 람다 인스턴스가 바뀌어도 최신 콜백을 부르도록 상태 홀더를 거친다.
    val onEventState = rememberUpdatedState(onEvent)
    // The bridge is remembered, so the WebView keeps one instance across recompositions while each
    // event still reaches the newest onEvent.
    val bridge = remember { Bridge { event -> onEventState.value(event) } }
    // 로드에 영향을 주는 값이 바뀔 때만 재로드한다.
    val loadKey = "$url|$origin|$mode|$videoId|$muted"
    // The factory runs once per view, but update runs on every recomposition. For example,
    // toggling muted from false to true changes the key's last segment, so the page fully reloads
    // with mute=1 rather than calling doevMute.
    AndroidView(
        modifier = modifier,
        factory = { context ->
            WebView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                // Opaque black ARGB, matching the #000 background of the wrapper page.
                setBackgroundColor(0xFF000000.toInt())
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // 사용자 제스처 없이 자동 재생을 허용한다.
                settings.mediaPlaybackRequiresUserGesture = false
                settings.loadWithOverviewMode = true
                settings.useWideViewPort = true
                isFocusable = false
                isFocusableInTouchMode = false
                webChromeClient = WebChromeClient()
                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        request: WebResourceRequest,
                    ): Boolean {
                        val target = request.url.toString()

                        // 메인 프레임만 가로챈다 — 오리진(없으면 about:) 밖으로 나가는
                        // 이동은 외부 앱으로 넘기고 WebView 안에서는 열지 않는다.
                        if (request.isForMainFrame) {
                            val homeUrl = origin.baseUrl
                            // When baseUrl is null, only about: URLs stay inside the WebView, and
                            // any http(s) main-frame link is handed to another app. Returning true
                            // tells the WebView the navigation was handled, so it does not load
                            // it.
                            if (!target.startsWith(homeUrl ?: "about:")) {
                                try {
                                    view.context.startActivity(
                                        Intent(Intent.ACTION_VIEW, request.url)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                                    )
                                } catch (_: Throwable) { /* 열 수 없으면 무시 */ }
                                return true
                            }
                        }
                        // Subframe requests, such as the YouTube iframe, and main-frame URLs under
                        // the origin load normally.
                        return false
                    }
                }
                // This name must match DoevYT in html()'s send() and the removal in
                // releaseWebView.
                addJavascriptInterface(bridge, "DoevYT")
                // 컨트롤러가 이 WebView를 조작할 수 있도록 연결한다.
                controller?.view = this
            }
        },
        onRelease = { view -> releaseWebView(controller, view) },
        update = { view -> reloadIfChanged(loadKey, url, origin, mode, videoId, muted, view) },
    )
    // Keyed on Unit, this runs once per composition lifetime and flags the bridge only when the
    // player leaves composition.
    DisposableEffect(Unit) {
        onDispose { bridge.disposed = true }
    }
}

/** 플레이어가 언마운트될 때 WebView를 정리한다 — 컨트롤러 연결을 풀고 로드를 멈춘 뒤
 *  JS 브리지를 떼고 파괴한다. */
internal fun releaseWebView(controller: YouTubeController?, view: WebView) {
    // The controller is cleared only if it still points at this view, so a newer view attached to
    // the same controller is kept.
    if (controller?.view === view) controller.view = null
    view.stopLoading()
    // The page is replaced by a blank one before the bridge is removed and the view is destroyed.
    view.loadUrl("about:blank")
    view.removeJavascriptInterface("DoevYT")
    view.destroy()
}

/**
 * key가 바뀐 경우에만 재로드하고 갱신된 key를 WebView에 기억시킨다.
 */
private fun reloadIfChanged(
    loadKey: String,
    url: String,
    origin: EmbedOrigin,
    mode: EmbedMode,
    videoId: String?,
    muted: Boolean,
    view: WebView,
) {
    // The tag holds the key of the last load. A fresh WebView has a null tag, so its first update
    // always loads.
    if (loadKey != view.tag) {
        view.tag = loadKey
        view.load(url, origin, mode, videoId, muted)
    }
}

/** 임베드 HTML — iFrame API의 준비·상태·오류와 영상 URL·제목을 JS 인터페이스로 전달한다. */
private fun html(src: String) = """
<!doctype html><html><head>
<meta name="viewport" content="width=device-width,initial-scale=1">
<style>html,body{margin:0;padding:0;height:100%;background:#000;overflow:hidden}
iframe{position:absolute;top:0;left:0;width:100%;height:100%;border:0}</style>
</head><body>
<iframe id="p" src="$src" allow="autoplay; encrypted-media; picture-in-picture" allowfullscreen></iframe>
<script>
var player;
function send(t,v){ try{ DoevYT.post(t, String(v)); }catch(e){} }
function onYouTubeIframeAPIReady(){
  player = new YT.Player('p', { events: {
    'onReady': function(e){ send('ready',''); try{ e.target.playVideo(); }catch(x){} report(); },
    'onStateChange': function(e){ send('state', e.data); if(e.data===1){ report(); } },
    'onError': function(e){ send('error', e.data); }
  }});
}
function report(){
  try{ var u = player.getVideoUrl(); if(u){ send('url', u); } }catch(x){}
  try{ var d = player.getVideoData && player.getVideoData(); if(d && d.title){ send('title', d.title); } }catch(x){}
}
window.doevPause = function(){ try{ player.pauseVideo(); }catch(x){} };
window.doevPlay = function(){ try{ player.playVideo(); }catch(x){} };
window.doevMute = function(m){ try{ if(m){player.mute();}else{player.unMute();} }catch(x){} };
</script>
<script src="https://www.youtube.com/iframe_api"></script>
</body></html>
""".trimIndent()

private fun WebView.load(
    channelId: String,
    origin: EmbedOrigin,
    mode: EmbedMode,
    videoId: String?,
    muted: Boolean,
) {
    // Trailing slashes are removed only for the origin parameter, while the full baseUrl is still
    // used as the base URL and the Referer.
    val originParam = origin.baseUrl?.trimEnd('/')
    val params = buildString {
        // enablejsapi=1 lets the iframe API script in html() attach to the embedded player.
        append("autoplay=1&playsinline=1&enablejsapi=1&rel=0&modestbranding=1")
        if (muted) append("&mute=1")
        if (originParam != null) {
            // The origin is URL-encoded because it contains characters such as ':' and '/'.
            append("&origin="); append(URLEncoder.encode(originParam, "UTF-8"))
        }
    }
    val src = when {
        // If the mode is VideoId but the id is null or blank, the live_stream URL is used instead,
        // with the url argument as the channel.
        mode == EmbedMode.VideoId && !videoId.isNullOrBlank() ->
            "https://www.youtube.com/embed/$videoId?$params"
        else -> "https://www.youtube.com/embed/live_stream?channel=$channelId&$params"
    }
    SafeLog.d(TAG, "load mode=$mode origin=${origin.name} channel=$channelId")
    if (mode == EmbedMode.DirectUrl) {
        // In DirectUrl mode the embed page loads without the wrapper HTML, and a Referer header is
        // sent only when baseUrl is non-null.
        loadUrl(src, origin.baseUrl?.let { mapOf("Referer" to it) } ?: emptyMap<String, String>())
    } else {
        // With a null baseUrl, Android uses about:blank as the page's base, which keeps
        // shouldOverrideUrlLoading's about: rule consistent.
        loadDataWithBaseURL(origin.baseUrl, html(src), "text/html", "utf-8", null)
    }
}
