package com.norteren.doevstream.core.ui.playback

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer

/** True while the hosting activity is in picture-in-picture; screens then hide their chrome. */
val LocalInPip = compositionLocalOf { false }

/** The activity's PiP controller and on-screen player; null where PiP is not offered. */
val LocalPipHost = compositionLocalOf<PipHost?> { null }

/** True on a TV (leanback) device: television UI mode or the leanback feature. */
fun isTvDevice(context: Context): Boolean {
    val uiMode = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
    if (uiMode?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) return true
    return context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
}

/** True where the device implements picture-in-picture (API 26+ and the system feature). */
fun pipSupported(context: Context): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)

/** Widest and tallest aspect ratios the platform accepts for a PiP window (2.39:1 and 1:2.39). */
private const val PIP_MAX_RATIO = 2.39

/**
 * The PiP aspect ratio for a [width] × [height] video. An unknown size (zero or negative) gives
 * 16:9; a ratio outside the platform's 1:2.39 … 2.39:1 range is clamped to its nearest end,
 * since PictureInPictureParams rejects it otherwise.
 */
fun pipRatio(width: Int, height: Int): Pair<Int, Int> {
    if (width <= 0 || height <= 0) return 16 to 9
    val ratio = width.toDouble() / height
    return when {
        ratio > PIP_MAX_RATIO -> 239 to 100
        ratio < 1 / PIP_MAX_RATIO -> 100 to 239
        else -> width to height
    }
}

/** Follows the activity's picture-in-picture mode as Compose state. */
@Composable
fun rememberInPip(activity: ComponentActivity): Boolean {
    var inPip by remember(activity) { mutableStateOf(activity.isInPictureInPictureMode) }
    DisposableEffect(activity) {
        val listener = Consumer<PictureInPictureModeChangedInfo> { inPip = it.isInPictureInPictureMode }
        activity.addOnPictureInPictureModeChangedListener(listener)
        onDispose { activity.removeOnPictureInPictureModeChangedListener(listener) }
    }
    return inPip
}
