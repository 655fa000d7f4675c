package com.norteren.doevstream.core.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val DoevColorScheme = darkColorScheme(
    primary = DoevRed,
    onPrimary = Color.White,
    secondary = TextSecondary,
    onSecondary = Color.Black,
    background = DoevColors.Background,
    onBackground = TextPrimary,
    surface = BackgroundCard,
    onSurface = TextPrimary,
    surfaceVariant = DoevColors.SurfaceElevated,
    onSurfaceVariant = TextSecondary,
)

/** The app's dark theme: only colours are set, typography and shapes stay Material 3's. */
@Composable
fun DoevStreamTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = DoevColorScheme,
        content = content,
    )
}
