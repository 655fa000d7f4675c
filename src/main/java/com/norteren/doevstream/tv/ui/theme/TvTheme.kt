/*
 * Wraps content in a Material 3 theme with a fixed dark scheme of red primary on black, and
 * exposes top-level colour tokens for direct use outside MaterialTheme.
 */
package com.norteren.doevstream.tv.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only the listed roles are set; every other role keeps the darkColorScheme default.
 */
private val TvColorScheme = darkColorScheme(
    primary = Color(0xFFE50914),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFC8181A),
    secondary = Color(0xFFB3B3B3),
    onSecondary = Color.Black,
    background = Color(0xFF000000),
    onBackground = Color.White,
    surface = Color(0xFF1A1A1A),
    onSurface = Color.White,
    surfaceVariant = Color(0xFF2A2A2A),
    onSurfaceVariant = Color(0xFFB3B3B3),
)

@Composable
fun TvTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = TvColorScheme,
        content = content,
    )
}

// Design tokens
val TvRed = Color(0xFFE50914)
/**
 * These match background, surface, secondary and surfaceVariant in TvColorScheme.
 */
val TvBackground = Color(0xFF000000)
val TvSurface = Color(0xFF1A1A1A)
val TvTextPrimary = Color.White
val TvTextSecondary = Color(0xFFB3B3B3)
val TvDivider = Color(0xFF2A2A2A)
