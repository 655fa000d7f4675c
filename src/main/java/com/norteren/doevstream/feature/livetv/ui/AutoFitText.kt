package com.norteren.doevstream.feature.livetv.ui

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.norteren.doevstream.feature.livetv.LiveChannel
import androidx.compose.ui.layout.ContentScale

/**
 * Text drawn at the largest font size between [minSize] and [maxSize] that
 * fits the available width within [maxLines] without its height overflowing
 * and without a word being split across two lines. If no size fits, the
 * text falls back to [minSize] and is ellipsized. When the width is
 * unbounded, [maxSize] is used as is.
 */
@Composable
fun AutoFitText(
    text: String,
    color: Color,
    maxSize: TextUnit,
    modifier: Modifier = Modifier,
    minSize: TextUnit = 10.sp,
    maxLines: Int = 1,
    fontWeight: FontWeight? = null,
    lineHeightScale: Float = 1.12f,
    textAlign: TextAlign? = null,
) {
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()
    val baseStyle = LocalTextStyle.current
    BoxWithConstraints(modifier = modifier) {
        val maxWidthPx = constraints.maxWidth
        // Keys include density and fontScale because the sp-to-pixel ratio changes with them, so
        // the same width can fit a different size.
        val fontSizeSp = remember(text, maxWidthPx, maxSize, minSize, maxLines, fontWeight, density.density, density.fontScale) {
            // Sizes are searched in whole sp; fractional values are truncated, so 14.5.sp gives
            // 14.
            val upper = maxSize.value.toInt()
            val lower = minSize.value.toInt()
            // Int.MAX_VALUE means unbounded width, and a width of zero or less leaves nothing to
            // measure against; both skip the search.
            if (maxWidthPx == Int.MAX_VALUE || maxWidthPx <= 0) maxSize
            else {
                fun fits(size: Int): Boolean {
                    // A single line is measured without soft wrap, matching how the Text below
                    // draws it.
                    val laid = textMeasurer.measure(
                        text,
                        baseStyle.copy(
                            fontSize = size.sp,
                            fontWeight = fontWeight,
                            lineHeight = (size * lineHeightScale).sp,
                        ),
                        maxLines = maxLines,
                        softWrap = maxLines > 1,
                        constraints = Constraints(maxWidth = maxWidthPx),
                    )
                    // True when the text needs more than maxLines lines at this size.
                    if (laid.didOverflowHeight) return false
                    // True when a line without soft wrap is wider than the available width.
                    if (laid.didOverflowWidth) return false
                    if (wordBroken(text, laid)) return false
                    return true
                }
                // Trying maxSize first settles the common case with one measurement; the search
                // then only covers lower to upper - 1.
                if (fits(upper)) maxSize
                else {
                    // Binary search for the largest whole size that still fits.
                    var lo = lower
                    var hi = upper - 1
                    // Starting at lower makes minSize the result when no size fits; the Text below
                    // then ellipsizes. With 24 and 10, the first probe is 16.
                    var best = lower
                    while (lo <= hi) {
                        val mid = (lo + hi) / 2
                        if (fits(mid)) { best = mid; lo = mid + 1 } else hi = mid - 1
                    }
                    best.sp
                }
            }
        }
        // Uses the same softWrap, maxLines and line-height scale as the measurement, so the drawn
        // layout matches the one that was tested.
        Text(
            text = text,
            color = color,
            fontSize = fontSizeSp,
            fontWeight = fontWeight,
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis,
            softWrap = maxLines > 1,
            textAlign = textAlign,
            lineHeight = fontSizeSp * lineHeightScale,
        )
    }
}

/**
 * True if any line break in [r] falls between two letters/digits of [text],
 * i.e. a word got split across two lines.
 */
private fun wordBroken(text: String, r: TextLayoutResult): Boolean {
    // The last line has no break after it, so only the first lineCount - 1 ends are checked.
    for (i in 0 until r.lineCount - 1) {
        // With visibleEnd = false, trailing whitespace counts toward the line, so the boundary is
        // the first character of the next line.
        val boundary = r.getLineEnd(i, visibleEnd = false)
        if (boundary > 0 && boundary < text.length &&
            !text[boundary - 1].isWhitespace() &&
            !text[boundary].isWhitespace() &&
            text[boundary - 1].isLetterOrDigit() &&
            text[boundary].isLetterOrDigit()
        ) {
            return true
        }
    }
    return false
}

/**
 * Loading indicator for a channel: its logo pulsing, or the channel name when
 * there is no usable logo (none, blank, an app channel, or the logo failed to
 * load), with an optional [subtitle] below.
 */
@Composable
fun ChannelLoading(channel: LiveChannel, subtitle: String?, modifier: Modifier = Modifier) {
    // Alpha runs from 0.35 to 1 in 800 ms and back, a 1.6 s cycle.
    val infinite = rememberInfiniteTransition(label = "logoPulse")
    val alpha by infinite.animateFloat(
        initialValue = 0.35f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(durationMillis = 800), RepeatMode.Reverse),
        label = "logoAlpha",
    )
    Box(
        modifier = modifier.fillMaxSize().background(Color.Black),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val logo = channel.logo
            // Set once the logo fails to load; keyed on the logo URL so a
            // different channel starts with a fresh flag.
            var logoSettled by remember(logo) { mutableStateOf(false) }
            // App channels always show the name, even with a logo set.
            val showLogo = logo != null && !logo.isBlank() &&
                !channel.isApp && !logoSettled
            if (showLogo) {
                val youTube = channel.isYouTube
                ChannelLogo(
                    text = logo!!,
                    modifier = Modifier.size(280.dp, 160.dp).graphicsLayer {
                        this.alpha = alpha
                    },
                    isYouTube = youTube,
                    onError = { logoSettled = true },
                )
            } else {
                Text(
                    text = channel.name,
                    color = Color.White.copy(alpha = alpha),
                    fontSize = 34.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                )
            }
            if (subtitle != null) {
                Spacer(Modifier.height(16.dp))
                Text(subtitle, color = Color.White.copy(alpha = 0.7f), fontSize = 16.sp)
            }
        }
    }
}

@Composable
fun ChannelLogo(
    text: String,
    modifier: Modifier = Modifier,
    isYouTube: Boolean = false,
    onError: () -> Unit = {},
) {
    AsyncImage(
        model = text,
        contentDescription = null,
        modifier = modifier,
        onError = { onError() },
        contentScale = if (isYouTube) ContentScale.Crop else ContentScale.Fit,
    )
}
